package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash

class Constants2 {
    companion object {
        /**
         * Name of the SharedPreferences file that holds isConferenceCallActive.
         */
        private const val MyPref = "MyPref"

        fun getMyPref(): String {
            return MyPref
        }
    }
}
