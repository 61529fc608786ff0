package standin;

/**
 * Stand-in for the phone's camera behind the QR scanner (a device): it "sees" the code text a run
 * or test gives it in the system property scan.code, or nothing when that is unset.
 */
public class PhoneCamera {

    public static String readCode() {
        return System.getProperty("scan.code");
    }
}
