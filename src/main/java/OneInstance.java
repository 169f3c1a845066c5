/**
 * Asks a native library, loaded from the vesa.nlm property or a default path, whether an instance
 * of the named category runs.
 */
class OneInstance {
    public native int InstanceRunning(String category);

    static final String VESA_NLM_PATH = "sys:/java/nwgfx/vesa";

    static {
        System.loadLibrary(System.getProperty("vesa.nlm", VESA_NLM_PATH));
    }

    public OneInstance() { }

    public boolean IsInstanceRunning(String s) {
        if (InstanceRunning(s) == 1)
            return true;
        return false;
    }
}
