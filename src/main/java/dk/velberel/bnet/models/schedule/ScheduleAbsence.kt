package dk.velberel.bnet.models.schedule

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Gson fills these from the named JSON keys. Every field except absenceType stays null when its
 * key is missing.
 */
class ScheduleAbsence {

		/**
		 * An identifier for an absence
		 */
		@SerializedName("Id")
		var Id: Int? = null

		/**
		 * The end date
		 */
		@SerializedName("EndDate")
		var endDate: Date? = null

		/**
		 * The start date
		 */
		@SerializedName("StartDate")
		var startDate: Date? = null

		/**
		 * The type of absence
		 */
		@SerializedName("AbsenceType")
		var absenceType: AbsenceType = AbsenceType.Unknown
}
