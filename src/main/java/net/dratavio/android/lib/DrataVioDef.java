package net.dratavio.android.lib;

/**
 * Build-time switches; as static final booleans their values are fixed when compiling, so changing
 * one needs a rebuild.
 */
public class DrataVioDef {

    // forza le risoluzioni a 640x480
    public static final boolean FORCE_640_480 = false;
    // ritaglia l'immagine in uno square 400
    public static final boolean SQUARE_IMG = false;
    // lavora su un'immagine binaria
    public static final boolean BINARIZED_FLOW = false;
    // taglia l'immagine speculare
    public static final boolean CROP_TO_MIRROR = true;
    // disegna i punti multipli per vedere come si sente il bit centrale
    public static final boolean DEBUG_SHOW_ALL_MATCHES_POINTS = false;
    // disegna la stringa letta dentro il bitmap
    public static final boolean DEBUG_SHOW_DECODED_CODE = false;
    // scrivi i num dei pixel che hanno fatto match
    public static final boolean DEBUG_SHOW_MATCHES_TXT = false;
    // mostra il bitmap nella result activity
    public static final boolean SHOW_RESULT_BITMAP = true;
}
