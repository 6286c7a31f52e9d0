/*
 * Holds an absence of one type between two dates and tells whether a given date falls inside it,
 * counting whole days at both ends.
 */
package dk.velberel.bnet.calendar.models;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Date;

public class AbsenceDateInterval {

    private Date dateStart;
    private Date dateEnd;
    private CalendarAbsenceType absenceType;

    public AbsenceDateInterval(Date dateStart, Date dateEnd, CalendarAbsenceType absenceType){
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.absenceType = absenceType;
    }

    public CalendarAbsenceType getAbsenceType(){
        return this.absenceType;
    }

    public Boolean isDateInInterval(Date date){
        // If either bound is missing, no date matches.
        if(dateEnd == null || dateStart == null){
            return false;
        }

        // A one-day interval matches any time on that day.
        if(DateUtil.isSameDay(dateStart, dateEnd)){
            if(DateUtil.isSameDay(dateStart, date)){
                return true;
            } else {
                return false;
            }
        } else if((!date.before(dateStart) || DateUtil.isSameDay(dateStart, date)) && (!date.after(dateEnd) || DateUtil.isSameDay(dateEnd, date))) {
            // Example: start Mon 10:00, end Wed 08:00; Wed 15:00 is after the end but on the same
            // day, so it matches.
            return true;
        }
        return false;
    }
}
