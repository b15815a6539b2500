/*
 * Immutable Kotlin data class for the saved settings. A static copy helper lets Java code replace
 * some fields and keep the rest, chosen by a bit mask.
 */
package app.gauge

/**
 * The saved settings of the bridge and the dashboard: how to reach the car, which vehicle it is,
 * the dashboard pages and whether setup has been completed.
 */
data class ConnectionConfig(
    @JvmField val mode: ConnectionMode,
    @JvmField val autoReconnect: Boolean,
    @JvmField val vehicleProfile: VehicleProfile,
    @JvmField val pages: List<DashboardPage>,
    @JvmField val btMac: String,
    @JvmField val setupComplete: Boolean,
) {
    /**
     * Example: mask 31 keeps bits 0 to 4 and replaces only setupComplete. A clear bit takes the
     * argument, and the !! throws NullPointerException if that argument is null; setupComplete is
     * a plain Boolean and has no such check.
     */
    companion object {
        /**
         * [copy] for Java callers. Each set bit of [mask] keeps that constructor argument of
         * [config] (bit 0 mode, 1 autoReconnect, 2 vehicleProfile, 3 pages, 4 btMac,
         * 5 setupComplete), so 55 replaces only the pages; autoReconnect is always kept.
         */
        @JvmStatic
        fun copy(
            config: ConnectionConfig,
            mode: ConnectionMode?,
            vehicleProfile: VehicleProfile?,
            pages: List<DashboardPage>?,
            btMac: String?,
            setupComplete: Boolean,
            mask: Int,
        ): ConnectionConfig = config.copy(
            mode = if ((mask and 1) != 0) config.mode else mode!!,
            vehicleProfile = if ((mask and 4) != 0) config.vehicleProfile else vehicleProfile!!,
            pages = if ((mask and 8) != 0) config.pages else pages!!,
            btMac = if ((mask and 16) != 0) config.btMac else btMac!!,
            setupComplete = if ((mask and 32) != 0) config.setupComplete else setupComplete,
        )
    }
}
