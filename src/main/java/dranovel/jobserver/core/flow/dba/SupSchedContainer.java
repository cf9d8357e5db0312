package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class contains all the supplemental schedules
 */
public class SupSchedContainer implements Serializable, Cloneable {
    // it contains DateRangeModel objects: inclusion time schedules
    private ArrayList _arIncludeTimeSched = null;

    // it contains DateSchedModel objects
    private ArrayList _arExDate = null;

    // it contains DateSchedModel objects
    private ArrayList _arInDate = null;

    // it contains DateRangeModel
    private ArrayList _arExDateRange = null;


    // it contains DateRangeModel:  exclusion time ranges
    private ArrayList _arExTimeRange = null;

    /**
     * Each non-null list is copied, so adding to or removing from the clone's lists leaves this
     * container's lists unchanged. The date and range objects inside are shared, so setDateId on a
     * clone's element also changes the original's element. Null lists stay null.
     */
    public Object clone() {
        SupSchedContainer oCont = null;
        try {
            // The class implements Cloneable, so super.clone succeeds here and the catch is not
            // entered.
            oCont = (SupSchedContainer) super.clone();
        } catch (CloneNotSupportedException e) {
        }

        if (this._arExDate != null)
            oCont._arExDate = (ArrayList) this._arExDate.clone();

        if (this._arInDate != null)
            oCont._arInDate = (ArrayList) this._arInDate.clone();

        if (this._arExDateRange != null)
            oCont._arExDateRange = (ArrayList) this._arExDateRange.clone();

        if (this._arExTimeRange != null)
            oCont._arExTimeRange = (ArrayList) this._arExTimeRange.clone();

        if (this._arIncludeTimeSched != null)
            oCont._arIncludeTimeSched = (ArrayList) this._arIncludeTimeSched.clone();

        return oCont;
    }

    public SupSchedContainer() {
    }

    /**
     * Argument order is exclude dates, include dates, exclude date ranges, exclude time ranges,
     * include time schedules. The lists are kept as given, not copied, so later changes the caller
     * makes show up here.
     */
    public SupSchedContainer(ArrayList arExclude, ArrayList arInclude, ArrayList arExRange, ArrayList arExTimeRange, ArrayList arIncludeTimeSched) {
        _arExDate = arExclude;
        _arInDate = arInclude;
        _arExDateRange = arExRange;
        _arExTimeRange = arExTimeRange;
        _arIncludeTimeSched = arIncludeTimeSched;
    }

    /**
     * Reset the ids of all the dates and ranges (exclude/include) to -1
     */
    public void resetForInsert() {
        // With every id at -1, SupSchedUpdate puts each entry into its insert lists, so the whole
        // schedule is written as new rows. Null lists are skipped.
        DateSchedModel oDate = null;
        DateRangeModel oRange = null;
        if (_arExDate != null)
            for (Iterator iterator = _arExDate.iterator(); iterator.hasNext();) {
                oDate = (DateSchedModel) iterator.next();
                oDate.setDateId(-1);
            }

        if (_arInDate != null)
            for (Iterator iterator = _arInDate.iterator(); iterator.hasNext();) {
                oDate = (DateSchedModel) iterator.next();
                oDate.setDateId(-1);
            }

        if (_arExDateRange != null)
            for (Iterator iterator = _arExDateRange.iterator(); iterator.hasNext();) {
                oRange = (DateRangeModel) iterator.next();
                oRange.setDateId(-1);
            }

        if (_arExTimeRange != null)
            for (Iterator iterator = _arExTimeRange.iterator(); iterator.hasNext();) {
                oRange = (DateRangeModel) iterator.next();
                oRange.setDateId(-1);
            }

        if (_arIncludeTimeSched != null)
            for (Iterator iterator = _arIncludeTimeSched.iterator(); iterator.hasNext();) {
                oRange = (DateRangeModel) iterator.next();
                oRange.setDateId(-1);
            }
    }


    /**
     * Updaes the Container with an updated list of Date models excluded from Scheduling
     *
     * @param arExDates The list  with the dates to be excluded from  Scheduling
     */
    public void updateExcludeDates(ArrayList arExDates) {
        // Replaces the list reference without copying. Null is allowed, and a null list is skipped
        // by resetForInsert and SupSchedUpdate.
        _arExDate = arExDates;
    }

    /**
     * Updaes the Container with an updated list of Date models included into Scheduling
     *
     * @param arInDates The list  with the dates to be included into the Scheduling  Scheduling
     */
    public void updateInlcudeDates(ArrayList arInDates) {
        _arInDate = arInDates;
    }

    /**
     * Updates the Container with an updated list of RangeSchedModel Dates models excluded from Scheduling
     *
     * @param arExRanges The list  with the ranges to be excluded from  Scheduling
     */
    public void updateExDateRange(ArrayList arExRanges) {
        _arExDateRange = arExRanges;
    }

    /**
     * Updates the Container with an updated list of RangeSchedModel Dates models excluded from Scheduling
     *
     * @param arRanges The list  with the ranges to be excluded from  Scheduling
     */
    public void updateExTimeRange(ArrayList arRanges) {
        _arExTimeRange = arRanges;
    }

    /**
     * Updates the Container with an updated list of RangeSchedModel Dates models included into Scheduling
     *
     * @param arNewIncludeTimes The list  with the ranges to be included into  Scheduling
     */
    public void updateIncludeTimeSched(ArrayList arNewIncludeTimes) {
        _arIncludeTimeSched = arNewIncludeTimes;

    }

    /**
     * The getters return the live lists, not copies, so changes made through them change this
     * container.
     */
    public ArrayList getExcludeDates() {
        return _arExDate;
    }


    public ArrayList getIncludeTimes() {
        return _arIncludeTimeSched;
    }

    public ArrayList getIncludeDates() {
        return _arInDate;
    }

    public ArrayList getExDateRange() {
        return _arExDateRange;
    }

    public ArrayList getExTimeRange() {
        return _arExTimeRange;
    }
}
