/*
 * Runs the service's connection and polling loop until its coroutine job stops. Each pass first
 * decides whether to (re)connect, then either synthesizes a simulated snapshot or asks the metrics
 * streamer for one, and hands the result to the service through emitSnapshot. Most state is shared
 * with the service: current mode and profile, the driver, the snapshot source and the sim fields.
 * Local counters track how often the config is reloaded, how many empty snapshots came in a row,
 * and the reconnect backoff.
 */
package app.elvevia

import android.util.Log
import app.gauge.ConnectionMode
import app.prefs.SettingsStore
import elm327.MetricsStreamer
import com.renrira.revwatch.ObdBridgeService
import com.renrira.revwatch.model.MetricSnapshot
import elm327.AppLog
import elm327.Elm327Driver
import elm327.TransportError
import elm327.TransportOpened
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.math.sin
import util.Utils

/**
 * Long-running coroutine that owns the connection lifecycle.
 */
class ObdPollLoop(private val service: ObdBridgeService) {

    suspend fun loop(scope: CoroutineScope) {
        var config = SettingsStore.INSTANCE.loadDashboardConfig(service)
        var iterCount = 0
        var consecutiveEmpty = 0
        // Reconnect backoff in milliseconds; it starts at 1500, doubles after each failed connect
        // up to 5000, and goes back to 1500 after a successful init.
        var reconnectDelay = 1500L

        // A missing Job makes the check null, which counts as active; in that case only
        // cancellation thrown from a delay ends the loop.
        while (scope.coroutineContext[Job]?.isActive != false) {
            // The config is re-read on every 20th pass, when the counter reaches 20 and is reset
            // to 0.
            iterCount++
            if (iterCount >= 20) { config = SettingsStore.INSTANCE.loadDashboardConfig(service); iterCount = 0 }

            val modeSelected = config.mode
            // TEST mode needs no driver, so it only reconnects when the mode or the vehicle
            // profile changes.
            val needConnect = service.currentMode != modeSelected ||
                service.currentProfile != config.vehicleProfile ||
                (modeSelected != ConnectionMode.TEST && service.elm == null)

            // The reloaded config only takes effect from the next iteration
            var nextConfig = config
            if (needConnect) {
                service.disconnect()
                nextConfig = SettingsStore.INSTANCE.loadDashboardConfig(service)
                service.currentMode = modeSelected
                // The profile is stored from the current config, not from the freshly loaded
                // nextConfig.
                service.currentProfile = config.vehicleProfile
                service.simTime = 0.0
                if (AppLog.enabled) AppLog.debug("CONFIG", "mode=${modeSelected.name} vehicle=${config.vehicleProfile.displayName}")

                if (modeSelected == ConnectionMode.TEST) {
                    service.simThrottle = 0.0
                    // Simulation starts from idle: 850 rpm, first gear, warm fluids.
                    service.simRpm = 850.0
                    service.simSpeed = 0.0
                    service.simBoost = 0.0
                    service.simCoolant = 78.0
                    service.simOil = 82.0
                    service.simVoltage = 13.8
                    service.gear = 1
                    service.setStatus("Mode test actif")
                    AppLog.info("Simulation mode started")
                    service.setDetail("Simulation ${config.vehicleProfile.displayName}")
                } else {
                    service.setStatus("Connexion ${config.mode.displayName}...")
                    service.setDetail("Connexion...")
                    AppLog.info("Ouverture transport: ${config.mode.name}")
                    when (val result = Utils.openTransport(service, config)) {
                        is TransportError -> {
                            service.setStatus(result.message)
                            AppLog.info("Erreur transport: ${result.message}")
                        }
                        is TransportOpened -> {
                            val driver = Elm327Driver(result.transport)
                            // An exception thrown during init counts the same as a failed init.
                            val initialized = try { driver.initializeSafely() } catch (t: Exception) { false }
                            if (initialized) {
                                service.elm = driver
                                service.snapshotSource = MetricsStreamer().apply {
                                    elm = driver
                                    profile = config.vehicleProfile
                                    // Mode 01 PIDs: RPM, speed, coolant, intake pressure, throttle
                                    pidsA = intArrayOf(0x0C, 0x0D, 0x05, 0x0B, 0x11)
                                    // Mode 01 PIDs: oil temperature, fuel level, fuel rate
                                    pidsB = intArrayOf(0x5C, 0x2F, 0x5E)
                                }
                                service.setStatus("Connecte")
                                AppLog.info("Connecte et initialise OK")
                                service.setDetail("Connecte: ${config.vehicleProfile.displayName}")
                                reconnectDelay = 1500L
                            } else {
                                // The driver is closed here because it was never stored on the
                                // service.
                                driver.close()
                                service.setStatus("ELM non initialise")
                                AppLog.info("ELM init FAILED")
                            }
                        }
                    }
                }

                // This runs when the transport failed or init failed. The shown seconds use
                // integer division: 1500 shows "1s", then 3000 shows "3s", then 6000 is capped to
                // 5000 and shows "5s".
                if (modeSelected != ConnectionMode.TEST && service.elm == null) {
                    service.setStatus("Reconnexion dans ${reconnectDelay / 1000}s...")
                    delay(reconnectDelay)
                    consecutiveEmpty = 0
                    reconnectDelay = (reconnectDelay * 2).coerceAtMost(5000L)
                    // The continue skips the assignment at the end of the pass, so nextConfig is
                    // applied here.
                    config = nextConfig
                    continue
                }
                consecutiveEmpty = 0
            }

            if (modeSelected == ConnectionMode.TEST) {
                // The 0.35 step on simTime matches the 350 ms delay at the end of the simulation
                // branch.
                service.simTime += 0.35
                // The throttle target is a slow sine plus a small faster sine, clamped to the
                // range 0 to 1.
                val waveThrottle = ((0.5 + 0.5 * sin(service.simTime * 0.08) + 0.05 * sin(service.simTime * 0.31)).coerceIn(0.0, 1.0))
                service.simThrottle = service.smooth(service.simThrottle, waveThrottle, 0.15)

                // The RPM target goes from 850 at zero throttle to 6050 at full throttle. It is
                // approached at 0.12 when rising and 0.08 when falling.
                val targetRpm = 850 + service.simThrottle * 5200
                service.simRpm = service.smooth(service.simRpm, targetRpm, if (targetRpm > service.simRpm) 0.12 else 0.08)

                val gearRatios = doubleArrayOf(3.60, 2.10, 1.40, 1.00, 0.75, 0.62)
                // The gear moves at most one step per pass: up above 5800 rpm, down below 1400
                // rpm. For example, 3000 rpm in 4th gear (ratio 1.00) gives an ideal speed of
                // 3000/1.00/35, about 85.7.
                if (service.simRpm > 5800 && service.gear < 6) service.gear++
                if (service.simRpm < 1400 && service.gear > 1) service.gear--
                val ideal = (service.simRpm / gearRatios[service.gear - 1] / 35.0).coerceIn(0.0, 220.0)
                service.simSpeed = service.smooth(service.simSpeed, ideal, 0.10)

                val loadFactor = ((service.simRpm - 1500) / 3000.0).coerceIn(0.0, 1.0)
                // Below 0.15 throttle the target is -8. For example, 3000 rpm at 0.5 throttle
                // gives a load of 0.5 and a target of 0.5*0.5*120 = 30.
                val targetBoost = if (service.simThrottle > 0.15) loadFactor * service.simThrottle * 120 else -8.0
                service.simBoost = service.smooth(service.simBoost, targetBoost, if (targetBoost > service.simBoost) 0.08 else 0.20)

                val ambientKpa = 99.5; val baroKpa = 99.5
                // MAP is ambient plus boost, with a floor of 20.
                val mapKpa = (ambientKpa + service.simBoost).coerceAtLeast(20.0)

                // Coolant, oil and voltage targets rise or fall with rpm times throttle. Each is
                // smoothed slowly and then clamped to a fixed band.
                val coolantTar = 78.0 + (service.simRpm / 6000.0) * service.simThrottle * 18.0
                service.simCoolant = service.smooth(service.simCoolant, coolantTar, 0.010).coerceIn(70.0, 105.0)
                val oilTar = service.simCoolant + 8.0 + (service.simRpm / 6000.0) * service.simThrottle * 10.0
                service.simOil = service.smooth(service.simOil, oilTar, 0.008).coerceIn(76.0, 130.0)
                val voltTar = 14.1 - (service.simRpm / 6000.0) * 0.3 - (service.simRpm / 6000.0) * service.simThrottle * 0.15
                service.simVoltage = service.smooth(service.simVoltage, voltTar, 0.10).coerceIn(13.2, 14.5)
                val fuelRate = 0.8 + (service.simRpm / 6000.0) * service.simThrottle * 15.0
                // Each pass removes fuelRate*0.35/3600 from simFuel. At the 0.8 idle rate that is
                // about 0.000078 per pass.
                service.simFuel = (service.simFuel - fuelRate * 0.35 / 3600.0).coerceIn(0.0, 100.0)

                // The MetricSnapshot arguments are positional, so their order must match its
                // constructor.
                val snapshot = MetricSnapshot(
                    System.currentTimeMillis(),
                    service.simRpm, service.simSpeed, service.simCoolant,
                    service.simOil, mapKpa,
                    baroKpa, service.simBoost, service.simVoltage, service.simFuel,
                    fuelRate, mapOf("simulation" to 1.0),
                )
                service.emitSnapshot(snapshot)
                service.setDetail("Streaming Test")
                delay(350)
            } else {
                val streamer = service.snapshotSource
                if (streamer != null) {
                    try {
                        val snapshot = streamer.snapshot()
                        // A snapshot counts as data if any one of rpm, speed, coolant or voltage
                        // is present.
                        if (snapshot.rpm != null || snapshot.speedKph != null || snapshot.coolantTempC != null || snapshot.voltage != null) {
                            AppLog.snapshot(false)
                            service.emitSnapshot(snapshot)
                            service.setDetail("Streaming ${config.mode.displayName}")
                            consecutiveEmpty = 0
                        } else {
                            AppLog.snapshot(true)
                            val emptyCount = ++consecutiveEmpty
                            // Empty snapshots are emitted as well
                            service.emitSnapshot(snapshot)
                            // Dump the ELM log for the first three empty snapshots
                            if (emptyCount <= 3) {
                                // The ELM log is copied while holding a lock on the log, so it can
                                // be printed outside the lock.
                                val lines = service.elm?.let { synchronized(it.log) { it.log.toList() } }
                                if (lines != null) {
                                    Log.w("OBD", "Empty snapshot #$emptyCount. ELM log:")
                                    lines.takeLast(20).forEach { Log.w("OBD", "  $it") }
                                }
                            }
                            // After 8 consecutive empty snapshots, treat the connection as dead and reconnect
                            if (emptyCount >= 8) {
                                service.setStatus("Pas de donnees, reconnexion...")
                                AppLog.info("8 empty snapshots \u2014 declaring connection dead, reconnecting")
                                AppLog.reconnecting()
                                service.disconnect()
                                delay(2000)
                                consecutiveEmpty = 0
                                // As with the backoff path, continue skips the end-of-pass
                                // assignment, so nextConfig is applied here.
                                config = nextConfig
                                continue
                            }
                        }
                        delay(50)
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that stopping the scope ends the loop
                        // instead of being handled as a lost connection.
                        throw e
                    } catch (e: Exception) {
                        service.setStatus("Perte connexion, reconnexion...")
                        AppLog.info("Exception in poll loop: ${e::class.java.simpleName}: ${e.message}")
                        AppLog.reconnecting()
                        // Other exceptions disconnect and wait 1 s, then fall through to the end
                        // of the pass. The next pass sees whatever driver state disconnect left
                        // and decides whether to reconnect.
                        service.disconnect()
                        delay(1000)
                        consecutiveEmpty = 0
                    }
                } else { delay(500) }
            }
            // A config reloaded during connect takes effect only here, after a full pass with the
            // old config.
            config = nextConfig
        }
    }
}
