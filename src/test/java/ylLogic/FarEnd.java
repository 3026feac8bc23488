package ylLogic;

/** Lets tests play the far end of a call through the engine replacement's package-private hooks. */
public final class FarEnd {
    private FarEnd() {
    }

    public static int call(String number, String name, boolean video) {
        return Engine.incoming(number, name, video);
    }

    public static boolean hangUp() {
        return Engine.farEndHangup(Engine.currentCallId());
    }

    public static boolean answer() {
        return Engine.farEndAnswer(Engine.currentCallId());
    }

    public static void autoAnswer(boolean on) {
        Engine.setFarEndAutoAnswer(on);
    }

    public static int currentCallId() {
        return Engine.currentCallId();
    }
}
