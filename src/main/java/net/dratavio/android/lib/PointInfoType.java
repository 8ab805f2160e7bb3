package net.dratavio.android.lib;

/**
 * The kinds of information a sampled point can carry.
 */
public enum PointInfoType {
    White,
    Black,
    User,
    Inside,
    Outside
}
