// Stand-in for the app's ride-sharing API server (the real one cannot be had). This file holds its
// in-memory state (users, tokens, vehicles, trips, bookings, ride requests, chats, reviews, reports,
// SOS), seeded from seed.json, behind one lock, plus the shared rules (tokens, distances, the cost
// estimate) and the mapping of that state to the app's own DTO classes.
package ru.zaldadex.standin

import kotlinx.serialization.Serializable
import ru.zaldadex.app.data.remote.AddVehicleRequest
import ru.zaldadex.app.data.remote.ChatSummaryDto
import ru.zaldadex.app.data.remote.CityDto
import ru.zaldadex.app.data.remote.CostBreakdownDto
import ru.zaldadex.app.data.remote.CostShareDto
import ru.zaldadex.app.data.remote.DriverBrief
import ru.zaldadex.app.data.remote.DriverInfoDto
import ru.zaldadex.app.data.remote.EstimateResponse
import ru.zaldadex.app.data.remote.EstimateRoute
import ru.zaldadex.app.data.remote.MeResponse
import ru.zaldadex.app.data.remote.MessageDto
import ru.zaldadex.app.data.remote.MyBookingDto
import ru.zaldadex.app.data.remote.MyTripDto
import ru.zaldadex.app.data.remote.RideRequestDto
import ru.zaldadex.app.data.remote.SettingsDto
import ru.zaldadex.app.data.remote.SosRequest
import ru.zaldadex.app.data.remote.StopDto
import ru.zaldadex.app.data.remote.SubmitDocsRequest
import ru.zaldadex.app.data.remote.TokensResponse
import ru.zaldadex.app.data.remote.TripBookingDto
import ru.zaldadex.app.data.remote.TripDetailsDto
import ru.zaldadex.app.data.remote.TripStopRefDto
import ru.zaldadex.app.data.remote.VehicleBrief
import ru.zaldadex.app.data.remote.VehicleDto
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

// ── Seed file ────────────────────────────────────────────────────────────────────────────────────

@Serializable
class Rules(
    val walkRadiusM: Int, val roadFactor: Double, val avgSpeedKmh: Double, val operatingCostPerKm: Double,
    val serviceFeePercent: Int, val decisionMinutes: Long, val dailyTripLimit: Int, val shareLinkHours: Long,
)

@Serializable
class SeedAdmin(val phone: String, val password: String, val firstName: String? = null, val adminRole: String)

@Serializable
class Seed(
    val city: CityDto, val timezone: String, val fuelPrices: Map<String, Double>,
    val rules: Rules, val stops: List<StopDto>, val admin: SeedAdmin,
)

/** seed.json from the test class path (a test resource), else from the source folder. */
fun loadSeed(): Seed {
    val text = Store::class.java.classLoader.getResourceAsStream("seed.json")?.use { it.readBytes().decodeToString() }
        ?: File("stubs/server/seed.json").readText()
    return standInJson.decodeFromString(Seed.serializer(), text)
}

// ── State ────────────────────────────────────────────────────────────────────────────────────────

class User(val id: String, val phone: String, var passwordHash: String, val createdAt: Instant) {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var adminRole: String? = null
    var isDriver = false
    var driverStatus = "none"
    var rejectionReason: String? = null
    var docs: SubmitDocsRequest? = null
    var docsAt: Instant? = null
    var blocked = false
    var deleted = false
    var settings = SettingsDto()
    val devices = mutableMapOf<String, String>()
    val name: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
}

class Vehicle(val id: String, val ownerId: String, val spec: AddVehicleRequest, val createdAt: Instant) {
    var status = "pending"
    var rejectionReason: String? = null
    var removed = false
}

class Trip(
    val id: String, val driverId: String, val vehicle: Vehicle, val origin: StopDto, val dest: StopDto,
    val departureAt: Instant, val windowMin: Int, val seatsTotal: Int, val costSharePerSeat: Int,
    val cap: Int, val serviceFeePerSeat: Int, val autoApprove: Boolean, val route: EstimateRoute, val createdAt: Instant,
) {
    var status = "published"
    var seatsFree = seatsTotal
}

class Booking(
    val id: String, val trip: Trip, val passengerId: String, val pickup: StopDto, val dropoff: StopDto,
    val seats: Int, val method: String, val createdAt: Instant,
) {
    var status = "pending"
    var decisionDeadline: Instant? = null
    var reviewed = false
    var reviewedByDriver = false
    var shareToken: String? = null
    var shareUntil: Instant? = null
    val costShare = trip.costSharePerSeat * seats
    val serviceFee = trip.serviceFeePerSeat * seats
}

class RideRequest(
    val id: String, val userId: String, val pickup: StopDto, val dropoff: StopDto, var desiredAt: Instant,
    var windowMin: Int, var seats: Int, var maxCostShare: Int?, var needsChildSeat: Boolean,
) {
    var status = "active"
    val expiresAt: Instant get() = desiredAt.plus(windowMin.toLong(), ChronoUnit.MINUTES)
}

class Chat(val id: String, val booking: Booking) {
    val messages = mutableListOf<Msg>()
    val driverId: String get() = booking.trip.driverId
    val passengerId: String get() = booking.passengerId
}

class Msg(val id: Long, val senderId: String, val body: String, val createdAt: Instant) {
    var readAt: Instant? = null
}

class Review(val bookingId: String, val targetId: String, val authorId: String, val rating: Int, val text: String?, val tags: List<String>)

class Report(
    val id: String, val authorId: String, val targetId: String, val reason: String,
    val bookingId: String?, val text: String?, val createdAt: Instant,
) {
    var status = "open"
}

class Sos(val id: String, val userId: String, val req: SosRequest, val createdAt: Instant) {
    var resolved = false
}

/** One sign-in: its refresh token rotates, logout or blocking revokes it with its access tokens. */
class Session(val userId: String) {
    var revoked = false
}

/** Bookings in these states hold their seats. */
val HOLDING = setOf("pending", "confirmed")

class Store(seed: Seed) {
    /** Lifetime of an access token; a test may shorten it to make one expire. */
    @Volatile var accessTtlSeconds: Long = 900

    val city = seed.city
    val zone: ZoneId = ZoneId.of(seed.timezone)
    val rules = seed.rules
    val fuelPrices = seed.fuelPrices.toMutableMap()
    val stops = seed.stops.associateBy { it.id }
    val users = linkedMapOf<String, User>()
    val vehicles = linkedMapOf<String, Vehicle>()
    val trips = linkedMapOf<String, Trip>()
    val bookings = linkedMapOf<String, Booking>()
    val requests = linkedMapOf<String, RideRequest>()
    val chats = linkedMapOf<String, Chat>()
    val reviews = mutableListOf<Review>()
    val reports = linkedMapOf<String, Report>()
    val sos = linkedMapOf<String, Sos>()
    private val accessTokens = mutableMapOf<String, Pair<Session, Instant>>()
    private val refreshTokens = mutableMapOf<String, Session>()
    private val lock = Any()
    private var seq = 0L

    init {
        val a = seed.admin
        val admin = User(nextId("u"), normalizePhone(a.phone)!!, "", Instant.now())
        admin.passwordHash = hash(admin.phone, a.password)
        admin.firstName = a.firstName
        admin.adminRole = a.adminRole
        users[admin.id] = admin
    }

    /** Runs [block] under the store lock, after settling overdue decisions and expired requests. */
    fun <T> tx(block: Store.() -> T): T = synchronized(lock) { sweep(); block() }

    fun nextId(prefix: String) = "$prefix${++seq}"
    fun nextLong() = ++seq

    private fun sweep() {
        val now = Instant.now()
        bookings.values.filter { it.status == "pending" && it.decisionDeadline?.isBefore(now) == true }
            .forEach { release(it, "rejected") }
        requests.values.filter { it.status == "active" && it.expiresAt.isBefore(now) }.forEach { it.status = "expired" }
        accessTokens.values.removeIf { it.second.isBefore(now.minusSeconds(3600)) }
    }

    /** Ends a booking; one that held seats gives them back to its trip. */
    fun release(b: Booking, status: String) {
        if (b.status in HOLDING) b.trip.seatsFree += b.seats
        b.status = status
        b.decisionDeadline = null
    }

    // ── Accounts and tokens ──────────────────────────────────────────────────────────────────────

    fun hash(phone: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest("standin:$phone:$password".toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun userByPhone(phone: String) = users.values.firstOrNull { it.phone == phone && !it.deleted }
    fun user(id: String) = users[id] ?: notFound("Пользователь не найден")

    fun issue(session: Session): TokensResponse {
        val access = "at_" + UUID.randomUUID().toString().replace("-", "")
        val refresh = "rt_" + UUID.randomUUID().toString().replace("-", "")
        accessTokens[access] = session to Instant.now().plusSeconds(accessTtlSeconds)
        refreshTokens[refresh] = session
        return TokensResponse(access, refresh, "Bearer")
    }

    /** Rotation: the old refresh token is spent whatever happens next. */
    fun refresh(token: String): TokensResponse {
        val s = refreshTokens.remove(token)?.takeIf { !it.revoked } ?: unauthorized("Сессия недействительна, войдите заново")
        val u = users[s.userId]?.takeIf { !it.blocked && !it.deleted } ?: unauthorized("Сессия недействительна, войдите заново")
        return issue(Session(u.id)).also { s.revoked = true }
    }

    fun logout(token: String) {
        refreshTokens.remove(token)?.revoked = true
    }

    fun revokeAll(userId: String) {
        (refreshTokens.values + accessTokens.values.map { it.first }).filter { it.userId == userId }.forEach { it.revoked = true }
    }

    fun expireAccessTokens() = synchronized(lock) { accessTokens.replaceAll { _, v -> v.first to Instant.now().minusSeconds(1) } }

    /** The user of a live access token, or null. */
    fun tokenUser(token: String?): User? {
        val (s, until) = accessTokens[token ?: return null] ?: return null
        if (s.revoked || !until.isAfter(Instant.now())) return null
        return users[s.userId]?.takeIf { !it.blocked && !it.deleted }
    }

    fun auth(token: String?): User = tokenUser(token)
        ?: unauthorized(if (token == null) "Требуется вход" else "Сессия истекла, войдите заново")

    fun admin(token: String?): User = auth(token).also { if (it.adminRole == null) forbidden("Нужны права администратора") }

    // ── Lookups ──────────────────────────────────────────────────────────────────────────────────

    fun stop(id: Long?) = stops[id] ?: notFound("Остановка не найдена")
    fun trip(id: String) = trips[id] ?: notFound("Поездка не найдена")
    fun booking(id: String) = bookings[id] ?: notFound("Бронь не найдена")
    fun ownVehicle(u: User, id: String) = vehicles[id]?.takeIf { it.ownerId == u.id && !it.removed } ?: notFound("Автомобиль не найден")
    fun bookingsOf(t: Trip) = bookings.values.filter { it.trip === t }

    fun chatFor(id: String, u: User): Chat {
        val c = chats[id] ?: notFound("Чат не найден")
        if (u.id != c.driverId && u.id != c.passengerId) forbidden("Это не ваш чат")
        return c
    }

    // ── Distances and the cost estimate ──────────────────────────────────────────────────────────

    fun route(o: StopDto, d: StopDto): EstimateRoute {
        val km = round1(distanceM(o, d) / 1000 * rules.roadFactor)
        val min = maxOf(1, ceil(km / rules.avgSpeedKmh * 60).toInt())
        return EstimateRoute(km, min, listOf(listOf(o.lon, o.lat), listOf(d.lon, d.lat)), "stand-in")
    }

    /** Fuel and running costs of the ride, split between the driver and [seatsTotal] passengers. */
    fun estimate(o: StopDto, d: StopDto, v: Vehicle, seatsTotal: Int): EstimateResponse {
        val r = route(o, d)
        val price = fuelPrices[v.spec.fuelType] ?: fuelPrices.values.average()
        val liters = round2(r.distanceKm * v.spec.consumptionL100km / 100)
        val fuelCost = (liters * price).roundToInt()
        val operating = (r.distanceKm * rules.operatingCostPerKm).roundToInt()
        val total = fuelCost + operating
        val split = seatsTotal + 1
        val share = ceil(total.toDouble() / split).toInt()
        val fee = (share * rules.serviceFeePercent / 100.0).roundToInt()
        return EstimateResponse(
            route = r,
            costShare = CostShareDto(capPerSeat = share, recommendedPerSeat = (share * 0.9).roundToInt(), serviceFeePerSeat = fee),
            breakdown = CostBreakdownDto(liters, price, fuelCost, operating, total, split, share),
            notice = "Компенсация покрывает только расходы на дорогу: не больше $share ₽ за место.",
        )
    }

    // ── Mapping to the app's DTOs ────────────────────────────────────────────────────────────────

    fun ratingOf(u: User): Double? =
        reviews.filter { it.targetId == u.id }.map { it.rating }.takeIf { it.isNotEmpty() }?.let { round2(it.average()) }

    fun tripsAsDriver(u: User) = trips.values.count { it.driverId == u.id && it.status == "completed" }
    fun tripsAsRider(u: User) = bookings.values.count { it.passengerId == u.id && it.status == "completed" }

    fun brief(u: User) = DriverBrief(u.id, u.firstName, null, ratingOf(u), reviews.count { it.targetId == u.id }, tripsAsDriver(u))
    fun brief(id: String) = brief(user(id))

    fun vehicleDto(v: Vehicle) = with(v.spec) {
        VehicleDto(v.id, brand, model, color, plate, year, seatsTotal, consumptionL100km, fuelType, v.status, v.rejectionReason, emptyList(), osagoValidUntil)
    }

    fun vehicleBrief(v: Vehicle) = VehicleBrief(v.spec.brand, v.spec.model, v.spec.plate)

    fun me(u: User) = MeResponse(
        id = u.id, phone = u.phone, firstName = u.firstName, lastName = u.lastName, email = u.email,
        rating = ratingOf(u), ratingCount = reviews.count { it.targetId == u.id },
        tripsAsRider = tripsAsRider(u), tripsAsDriver = tripsAsDriver(u), isDriver = u.isDriver,
        driver = if (!u.isDriver) null else DriverInfoDto(
            u.driverStatus, u.rejectionReason, vehicles.values.filter { it.ownerId == u.id && !it.removed }.map(::vehicleDto),
        ),
        adminRole = u.adminRole,
    )

    fun stopRef(s: StopDto) = TripStopRefDto(s.id.toString(), s.name, s.lat, s.lon)

    fun tripDetails(t: Trip, viewer: User?) = TripDetailsDto(
        id = t.id, status = t.status, departureAt = iso(t.departureAt), departureWindowMin = t.windowMin,
        origin = stopRef(t.origin), destination = stopRef(t.dest), seatsTotal = t.seatsTotal, seatsFree = t.seatsFree,
        costSharePerSeat = t.costSharePerSeat, distanceKm = t.route.distanceKm, durationMin = t.route.durationMin,
        isDriver = viewer?.id == t.driverId, driver = brief(t.driverId), vehicle = vehicleBrief(t.vehicle),
        bookings = if (viewer?.id == t.driverId) bookingsOf(t).map(::tripBooking) else emptyList(),
        geometry = t.route.geometry,
    )

    fun tripBooking(b: Booking) = TripBookingDto(
        b.id, b.status, b.seats, b.costShare, b.decisionDeadline?.let(::iso), brief(b.passengerId), b.pickup.name, b.dropoff.name,
    )

    fun myBooking(b: Booking) = MyBookingDto(
        id = b.id, status = b.status, tripId = b.trip.id, tripStatus = b.trip.status, departureAt = iso(b.trip.departureAt),
        pickup = b.pickup.name, dropoff = b.dropoff.name, seats = b.seats, costShare = b.costShare, serviceFee = b.serviceFee,
        total = b.costShare + b.serviceFee, method = b.method, decisionDeadline = b.decisionDeadline?.let(::iso),
        canReview = b.status == "completed" && !b.reviewed,
        seatsTotal = b.trip.seatsTotal, seatsFree = b.trip.seatsFree, seatsTaken = b.trip.seatsTotal - b.trip.seatsFree,
        driver = brief(b.trip.driverId), vehicle = vehicleBrief(b.trip.vehicle),
    )

    fun myTrip(t: Trip) = MyTripDto(
        t.id, t.status, iso(t.departureAt), t.origin.name, t.dest.name, t.seatsTotal, t.seatsFree, t.costSharePerSeat,
        t.route.distanceKm, pendingRequests = bookingsOf(t).count { it.status == "pending" },
        compensationTotal = bookingsOf(t).filter { it.status in setOf("confirmed", "boarded", "completed") }.sumOf { it.costShare },
    )

    fun rideRequest(r: RideRequest) = RideRequestDto(
        r.id, r.status, iso(r.desiredAt), r.windowMin, r.seats, iso(r.expiresAt), r.pickup.name, r.dropoff.name, r.needsChildSeat,
    )

    fun chatSummary(c: Chat, me: User): ChatSummaryDto {
        val b = c.booking
        val last = c.messages.lastOrNull()
        val v = b.trip.vehicle.spec
        return ChatSummaryDto(
            c.id, b.id, b.status, b.trip.status, iso(b.trip.departureAt),
            brief(if (me.id == c.driverId) c.passengerId else c.driverId), "${v.brand} ${v.model} · ${v.plate}",
            last?.body, last?.createdAt?.let(::iso), c.messages.count { it.senderId != me.id && it.readAt == null },
        )
    }

    fun msgDto(m: Msg, viewerId: String) = MessageDto(m.id, m.senderId, m.senderId == viewerId, m.body, m.readAt?.let(::iso), iso(m.createdAt))
}

// ── Small helpers ────────────────────────────────────────────────────────────────────────────────

/** "+7 (999) 000-00-01", "8 999 000 00 01" and "9990000001" all give "+79990000001"; null if not a phone. */
fun normalizePhone(raw: String): String? {
    var d = raw.filter { it.isDigit() }
    if (d.length == 11 && d.startsWith("8")) d = "7" + d.drop(1)
    if (d.length == 10 && d.startsWith("9")) d = "7$d"
    return if (d.length in 11..15) "+$d" else null
}

fun iso(i: Instant): String = i.truncatedTo(ChronoUnit.SECONDS).toString()

fun parseInstant(s: String?): Instant? =
    s?.let { runCatching { Instant.parse(it) }.getOrNull() ?: runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }

fun round1(x: Double) = (x * 10).roundToInt() / 10.0
fun round2(x: Double) = (x * 100).roundToInt() / 100.0

private fun rad(deg: Double) = deg * PI / 180

/** Great-circle (haversine) distance in metres. */
fun distanceM(aLat: Double, aLon: Double, bLat: Double, bLon: Double): Double {
    val h = sin(rad(bLat - aLat) / 2).let { it * it } + cos(rad(aLat)) * cos(rad(bLat)) * sin(rad(bLon - aLon) / 2).let { it * it }
    return 2 * 6_371_000 * asin(sqrt(h))
}

fun distanceM(a: StopDto, b: StopDto) = distanceM(a.lat, a.lon, b.lat, b.lon)

/** Distance in metres from [p] to the straight segment [a]–[b] (flat projection, fine within a city). */
fun offsetFromSegmentM(p: StopDto, a: StopDto, b: StopDto): Double {
    val k = cos(rad(a.lat))
    val bx = (b.lon - a.lon) * k; val by = b.lat - a.lat
    val px = (p.lon - a.lon) * k; val py = p.lat - a.lat
    val len2 = bx * bx + by * by
    val t = if (len2 == 0.0) 0.0 else ((px * bx + py * by) / len2).coerceIn(0.0, 1.0)
    return distanceM(p.lat, p.lon, a.lat + t * by, a.lon + t * bx / k)
}
