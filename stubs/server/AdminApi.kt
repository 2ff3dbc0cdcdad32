// Stand-in for the app's ride-sharing API server (the real one cannot be had). This file serves the
// admin paths of /api/v1/admin/ (only for users with an admin role, 403 otherwise): the dashboard
// counts, the moderation queues (driver documents, vehicles, SOS, reports, suspicious trips), the
// decisions on them, user search, blocking and the city's fuel prices.
package ru.zaldadex.standin

import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import ru.zaldadex.app.data.remote.AdminBlockUserRequest
import ru.zaldadex.app.data.remote.AdminDashboardDto
import ru.zaldadex.app.data.remote.AdminDriverQueueItem
import ru.zaldadex.app.data.remote.AdminFraudQueueItem
import ru.zaldadex.app.data.remote.AdminFuelPricesRequest
import ru.zaldadex.app.data.remote.AdminMarketplaceDto
import ru.zaldadex.app.data.remote.AdminModerateRequest
import ru.zaldadex.app.data.remote.AdminQueuesDto
import ru.zaldadex.app.data.remote.AdminReportDto
import ru.zaldadex.app.data.remote.AdminReportQueueItem
import ru.zaldadex.app.data.remote.AdminSafetyDto
import ru.zaldadex.app.data.remote.AdminSosQueueItem
import ru.zaldadex.app.data.remote.AdminUserDto
import ru.zaldadex.app.data.remote.AdminVehicleQueueItem
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt

/** Flags of a published trip that look like earning on passengers rather than sharing costs. */
private fun Store.fraudFlags(t: Trip): List<Pair<String, Int>> = listOfNotNull(
    ("driver_not_verified" to 40).takeIf { users[t.driverId]?.driverStatus != "approved" },
    ("vehicle_not_verified" to 30).takeIf { t.vehicle.status != "approved" },
    ("cost_at_cap" to 20).takeIf { t.costSharePerSeat >= t.cap },
    ("new_driver" to 10).takeIf { users[t.driverId]?.let(::tripsAsDriver) == 0 },
)

private fun Store.fraudQueue() = trips.values.filter { it.status == "published" }
    .map { it to fraudFlags(it) }.filter { (_, f) -> f.sumOf { it.second } >= 50 }

private fun Store.driverQueue() = users.values.filter { it.driverStatus == "pending" && !it.deleted }

private fun approveOrReject(r: AdminModerateRequest): String = when (r.action) {
    "approve" -> "approved"
    "reject" -> "rejected"
    else -> unprocessable("action: approve или reject")
}

private fun Store.adminUser(u: User) = AdminUserDto(
    id = u.id, phone = u.phone, firstName = u.firstName, lastName = u.lastName,
    status = when { u.deleted -> "deleted"; u.blocked -> "blocked"; else -> "active" },
    isDriver = u.isDriver, rating = ratingOf(u), ratingCount = reviews.count { it.targetId == u.id },
    tripsAsDriver = tripsAsDriver(u), tripsAsRider = tripsAsRider(u), createdAt = iso(u.createdAt),
)

fun Route.adminRoutes(s: Store) {
    get("admin/dashboard") {
        val t = call.token
        call.respond(s.tx {
            val a = admin(t)
            val weekAgo = Instant.now().minus(7, ChronoUnit.DAYS)
            val week = trips.values.filter { it.createdAt.isAfter(weekAgo) }
            val seats = week.sumOf { it.seatsTotal }
            AdminDashboardDto(
                marketplace = AdminMarketplaceDto(
                    openTrips = trips.values.count { it.status == "published" },
                    openRequests = requests.values.count { it.status == "active" },
                    trips7d = week.size,
                    bookings7d = bookings.values.count { it.createdAt.isAfter(weekAgo) },
                    fillRate7dPercent = if (seats == 0) 0.0 else round1(100.0 * week.sumOf { it.seatsTotal - it.seatsFree } / seats),
                    newUsers7d = users.values.count { it.createdAt.isAfter(weekAgo) },
                ),
                queues = AdminQueuesDto(
                    drivers = driverQueue().size, vehicles = vehicles.values.count { it.status == "pending" && !it.removed },
                    sos = sos.values.count { !it.resolved }, reports = reports.values.count { it.status == "open" },
                    fraud = fraudQueue().size,
                ),
                safety = AdminSafetyDto(sos.values.count { !it.resolved }),
                role = a.adminRole,
            )
        })
    }
    get("admin/queue/drivers") {
        val t = call.token
        call.respond(s.tx {
            admin(t)
            driverQueue().map { u ->
                AdminDriverQueueItem(
                    u.id, u.docs?.licenseNumber, u.docs?.licenseIssuedAt, u.docs?.scanUrl, null, u.docsAt?.let(::iso),
                    u.firstName, u.lastName, u.phone,
                )
            }
        })
    }
    post("admin/queue/drivers/{id}") {
        val r = call.receive<AdminModerateRequest>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            admin(t)
            val u = user(id)
            if (!u.isDriver || u.docs == null) unprocessable("Водитель не отправлял документы")
            u.driverStatus = approveOrReject(r)
            u.rejectionReason = if (r.action == "reject") r.reason ?: "Документы не прошли проверку" else null
            OK
        })
    }
    get("admin/queue/vehicles") {
        val t = call.token
        call.respond(s.tx {
            admin(t)
            vehicles.values.filter { it.status == "pending" && !it.removed }.map { v ->
                val o = user(v.ownerId)
                with(v.spec) {
                    AdminVehicleQueueItem(
                        v.id, v.ownerId, brand, model, color, plate, year, seatsTotal, consumptionL100km, fuelType,
                        stsNumber, osagoNumber, osagoValidUntil, o.firstName, o.phone,
                    )
                }
            }
        })
    }
    post("admin/queue/vehicles/{id}") {
        val r = call.receive<AdminModerateRequest>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            admin(t)
            val v = vehicles[id]?.takeIf { !it.removed } ?: notFound("Автомобиль не найден")
            v.status = approveOrReject(r)
            v.rejectionReason = if (r.action == "reject") r.reason ?: "Автомобиль не прошёл проверку" else null
            OK
        })
    }
    get("admin/queue/sos") {
        val t = call.token
        call.respond(s.tx {
            admin(t)
            sos.values.filter { !it.resolved }.map { alert ->
                val u = user(alert.userId)
                AdminSosQueueItem(alert.id, u.id, alert.req.bookingId, alert.req.note, iso(alert.createdAt), alert.req.lat, alert.req.lon, u.firstName, u.phone)
            }
        })
    }
    post("admin/queue/sos/{id}/resolve") {
        val t = call.token; val id = call.path("id")
        call.respond(s.tx { admin(t); (sos[id] ?: notFound("SOS не найден")).resolved = true; OK })
    }
    get("admin/queue/reports") {
        val t = call.token
        call.respond(s.tx {
            admin(t)
            reports.values.filter { it.status == "open" }.map { r ->
                val target = user(r.targetId)
                AdminReportQueueItem(
                    r.id, r.reason, r.text, iso(r.createdAt), r.bookingId, r.authorId, user(r.authorId).name.ifEmpty { null },
                    r.targetId, target.name.ifEmpty { null }, ratingOf(target),
                )
            }
        })
    }
    post("admin/queue/reports/{id}/handle") {
        val t = call.token; val id = call.path("id")
        call.respond(s.tx { admin(t); (reports[id] ?: notFound("Жалоба не найдена")).status = "handled"; OK })
    }
    get("admin/reports") {
        val t = call.token; val status = call.query("status")
        call.respond(s.tx {
            admin(t)
            reports.values.filter { status == null || it.status == status }
                .map { AdminReportDto(it.id, it.reason, it.status, it.text, iso(it.createdAt), it.authorId, it.targetId) }
        })
    }
    get("admin/queue/fraud") {
        val t = call.token
        call.respond(s.tx {
            admin(t)
            fraudQueue().map { (trip, flags) ->
                val d = user(trip.driverId)
                AdminFraudQueueItem(
                    trip.id, flags.sumOf { it.second }, flags.map { it.first }, iso(trip.departureAt), trip.costSharePerSeat, trip.cap,
                    d.id, d.firstName, d.phone, tripsAsDriver(d), trip.origin.name, trip.dest.name,
                )
            }.sortedByDescending { it.fraudScore }
        })
    }
    get("admin/users") {
        val t = call.token; val q = call.query("q")?.trim().orEmpty()
        call.respond(s.tx {
            admin(t)
            val digits = q.filter { it.isDigit() }
            users.values.filter { u ->
                q.isEmpty() || (digits.length >= 3 && u.phone.contains(digits)) || u.name.contains(q, ignoreCase = true)
            }.take(50).map { adminUser(it) }
        })
    }
    post("admin/users/{id}/block") {
        val r = call.receive<AdminBlockUserRequest>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val a = admin(t); val u = user(id)
            if (u.id == a.id) unprocessable("Нельзя заблокировать себя")
            if (u.adminRole != null) forbidden("Администратора заблокировать нельзя")
            u.blocked = true
            revokeAll(u.id)
            println("stand-in: user ${u.id} blocked: ${r.reason}")
            OK
        })
    }
    post("admin/users/{id}/unblock") {
        val t = call.token; val id = call.path("id")
        call.respond(s.tx { admin(t); user(id).blocked = false; OK })
    }
    post("admin/cities/{id}/fuel") {
        val r = call.receive<AdminFuelPricesRequest>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            admin(t)
            if (id != city.id.toString()) notFound("Город не найден")
            mapOf("ai92" to r.ai92, "ai95" to r.ai95, "diesel" to r.diesel, "gas" to r.gas).forEach { (k, v) ->
                if (v != null) { if (v <= 0) unprocessable("Цена должна быть больше нуля"); fuelPrices[k] = v }
            }
            OK
        })
    }
}
