package dk.velberel.bnet.models.schedule

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A single closed day; each field stays null when its key is absent.
 */
class ScheduleDayClosed {

		/**
		 * The date of the closure
		 */
		@SerializedName("Date")
		var date: Date? = null

		/**
		 * An identifier for the closure
		 */
		@SerializedName("Id")
		var id: Int? = null

		/**
		 * The name of the day
		 */
		@SerializedName("Name")
		var name: String? = null
}
