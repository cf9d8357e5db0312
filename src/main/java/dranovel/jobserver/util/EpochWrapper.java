package dranovel.jobserver.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * I am a utility class to hold all epoch date related data
 */
public class EpochWrapper implements Serializable {
    public Calendar calEff = null;
    public Calendar calTerm = null;
    /**
     * Raw ArrayList, so the element type is not fixed here.
     */
    public ArrayList calEffList = null;
}
