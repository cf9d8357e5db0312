package dranovel.jobserver.util;

/**
 * Stand-in: the real licence key hash is lost, so this refuses every key. ihsib() returns a fixed
 * marker without '&', which can never equal a key line (10 '&'-separated fields).
 */
public class Ruksaw {

    public Ruksaw(String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String s9) {
    }

    public String ihsib() {
        return "NO-KEY-HASH";
    }
}
