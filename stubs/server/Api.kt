// Stand-in for the app's ride-sharing API server (the real one cannot be had). This file serves the
// rider and driver paths of /api/v1/ that the app's ApiService calls: auth, profile, stops, search,
// ride requests, trips, bookings, reviews, SOS, reports and chats (new messages are pushed over
// the chat socket to both participants).
package ru.zaldadex.standin

import io.ktor.http.HttpHeaders
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import ru.zaldadex.app.data.remote.AddVehicleRequest
import ru.zaldadex.app.data.remote.AuthResponse
import ru.zaldadex.app.data.remote.AuthUserDto
import ru.zaldadex.app.data.remote.CancelBody
import ru.zaldadex.app.data.remote.ChangePasswordRequest
import ru.zaldadex.app.data.remote.CreateBookingRequest
import ru.zaldadex.app.data.remote.CreateBookingResponseDto
import ru.zaldadex.app.data.remote.CreateRequestBody
import ru.zaldadex.app.data.remote.CreateReviewRequest
import ru.zaldadex.app.data.remote.CreateTripRequest
import ru.zaldadex.app.data.remote.EmptyStateAction
import ru.zaldadex.app.data.remote.ForgotPasswordRequest
import ru.zaldadex.app.data.remote.LoginRequest
import ru.zaldadex.app.data.remote.NearbyPickupDto
import ru.zaldadex.app.data.remote.NearbyRequestDto
import ru.zaldadex.app.data.remote.PopularDestinationDto
import ru.zaldadex.app.data.remote.RefreshRequest
import ru.zaldadex.app.data.remote.RegisterDeviceRequest
import ru.zaldadex.app.data.remote.RegisterRequest
import ru.zaldadex.app.data.remote.ReportRequest
import ru.zaldadex.app.data.remote.RouteEnds
import ru.zaldadex.app.data.remote.SearchTripsResponse
import ru.zaldadex.app.data.remote.SendMessageRequest
import ru.zaldadex.app.data.remote.ShareLinkResponse
import ru.zaldadex.app.data.remote.SosRequest
import ru.zaldadex.app.data.remote.SubmitDocsRequest
import ru.zaldadex.app.data.remote.SubmitDocsResponse
import ru.zaldadex.app.data.remote.TripSearchItem
import ru.zaldadex.app.data.remote.UpdateProfileRequest
import ru.zaldadex.app.data.remote.UpdateRequestBody
import ru.zaldadex.app.data.remote.UpdateSettingsRequest
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import kotlin.math.roundToInt

private fun Store.authResponse(u: User, isNew: Boolean): AuthResponse {
    val t = issue(Session(u.id))
    return AuthResponse(t.accessToken, t.refreshToken, t.tokenType, isNew, AuthUserDto(u.id, u.phone, u.isDriver, u.firstName))
}

private fun checkPassword(p: String) {
    if (p.length < 8) unprocessable("Пароль должен быть не короче 8 символов")
}

fun Route.authRoutes(s: Store) {
    post("auth/register") {
        val r = call.receive<RegisterRequest>()
        call.respond(s.tx {
            val phone = normalizePhone(r.phone) ?: unprocessable("Неверный номер телефона")
            checkPassword(r.password)
            if (userByPhone(phone) != null) conflict("Этот номер уже зарегистрирован", "PHONE_TAKEN")
            val u = User(nextId("u"), phone, hash(phone, r.password), Instant.now())
            u.firstName = r.firstName; u.lastName = r.lastName; u.email = r.email
            users[u.id] = u
            authResponse(u, isNew = true)
        })
    }
    post("auth/login") {
        val r = call.receive<LoginRequest>()
        call.respond(s.tx {
            val u = normalizePhone(r.phone)?.let(::userByPhone)
            if (u == null || u.passwordHash != hash(u.phone, r.password)) unauthorized("Неверный телефон или пароль")
            if (u.blocked) forbidden("Аккаунт заблокирован")
            authResponse(u, isNew = false)
        })
    }
    post("auth/refresh") {
        val r = call.receive<RefreshRequest>()
        call.respond(s.tx { refresh(r.refreshToken) })
    }
    post("auth/logout") {
        val r = call.receive<RefreshRequest>()
        call.respond(s.tx { logout(r.refreshToken); OK })
    }
    post("auth/password/forgot") {
        val r = call.receive<ForgotPasswordRequest>()
        if (!r.email.contains('@')) unprocessable("Укажите e-mail")
        // No mail goes out from the stand-in; the answer does not tell whether the address is known.
        call.respond(OK)
    }
    post("auth/password") {
        val r = call.receive<ChangePasswordRequest>()
        val token = call.token
        call.respond(s.tx {
            val u = auth(token)
            if (u.passwordHash != hash(u.phone, r.currentPassword)) unprocessable("Текущий пароль указан неверно")
            checkPassword(r.newPassword)
            u.passwordHash = hash(u.phone, r.newPassword)
            OK
        })
    }
}

fun Route.profileRoutes(s: Store) {
    get("me") { val t = call.token; call.respond(s.tx { me(auth(t)) }) }
    patch("me") {
        val r = call.receive<UpdateProfileRequest>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            r.email?.let { if (!it.contains('@')) unprocessable("Неверный e-mail") }
            r.firstName?.let { u.firstName = it.trim().ifEmpty { null } }
            r.lastName?.let { u.lastName = it.trim().ifEmpty { null } }
            r.email?.let { u.email = it.trim() }
            me(u)
        })
    }
    delete("me") {
        val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            u.deleted = true
            revokeAll(u.id)
            trips.values.filter { it.driverId == u.id && it.status == "published" }.forEach { trip ->
                trip.status = "cancelled"; bookingsOf(trip).filter { it.status in HOLDING }.forEach { release(it, "cancelled") }
            }
            bookings.values.filter { it.passengerId == u.id && it.status in HOLDING }.forEach { release(it, "cancelled") }
            OK
        })
    }
    post("me/become-driver") {
        val t = call.token
        call.respond(s.tx { val u = auth(t); u.isDriver = true; me(u) })
    }
    post("me/vehicles") {
        val r = call.receive<AddVehicleRequest>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            if (!u.isDriver) forbidden("Сначала станьте водителем")
            if (r.brand.isBlank() || r.model.isBlank() || r.plate.isBlank()) unprocessable("Укажите марку, модель и номер")
            if (r.seatsTotal !in 1..8) unprocessable("Мест для пассажиров: от 1 до 8")
            if (r.consumptionL100km !in 1.0..30.0) unprocessable("Расход топлива: от 1 до 30 л на 100 км")
            if (r.fuelType !in fuelPrices) unprocessable("Неизвестный вид топлива: ${r.fuelType}")
            val v = Vehicle(nextId("v"), u.id, r, Instant.now())
            vehicles[v.id] = v
            vehicleDto(v)
        })
    }
    delete("me/vehicles/{id}") {
        val t = call.token; val id = call.path("id")
        call.respond(s.tx { ownVehicle(auth(t), id).removed = true; OK })
    }
    get("me/settings") { val t = call.token; call.respond(s.tx { auth(t).settings }) }
    patch("me/settings") {
        val r = call.receive<UpdateSettingsRequest>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            r.notifyRadiusM?.let { if (it !in 100..10_000) unprocessable("Радиус: от 100 до 10 000 м") }
            if (listOfNotNull(r.quietFromMin, r.quietToMin).any { it !in 0 until 1440 }) unprocessable("Тихие часы: минуты суток 0..1439")
            val o = u.settings
            u.settings = o.copy(
                notifyRadiusM = r.notifyRadiusM ?: o.notifyRadiusM, notifyMatches = r.notifyMatches ?: o.notifyMatches,
                notifyBookings = r.notifyBookings ?: o.notifyBookings, notifyChat = r.notifyChat ?: o.notifyChat,
                notifyReminders = r.notifyReminders ?: o.notifyReminders,
                // Quiet hours left out of a PATCH are off: the app sends them only while they are on.
                quietFromMin = r.quietFromMin, quietToMin = r.quietToMin,
            )
            u.settings
        })
    }
    post("me/driver/docs") {
        val r = call.receive<SubmitDocsRequest>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            if (r.licenseNumber.filter { it.isLetterOrDigit() }.length !in 6..20) unprocessable("Номер удостоверения: от 6 до 20 знаков")
            if (parseInstant(r.licenseIssuedAt) == null && runCatching { java.time.LocalDate.parse(r.licenseIssuedAt) }.isFailure)
                unprocessable("Дата выдачи: ГГГГ-ММ-ДД")
            u.isDriver = true
            u.docs = r; u.docsAt = Instant.now(); u.driverStatus = "pending"; u.rejectionReason = null
            SubmitDocsResponse("Документы отправлены на проверку")
        })
    }
    post("me/devices") {
        val r = call.receive<RegisterDeviceRequest>(); val t = call.token
        call.respond(s.tx { auth(t).devices[r.token] = r.platform; OK })
    }
}

fun Route.stopRoutes(s: Store) {
    get("stops/cities") { call.respond(s.tx { listOf(city) }) }
    get("stops/search") {
        val q = call.query("q")?.trim().orEmpty(); val cityId = call.int("cityId"); val limit = call.int("limit") ?: 15
        call.respond(s.tx {
            if (cityId != null && cityId != city.id) emptyList()
            else stops.values.filter { it.name.contains(q, true) || it.addressHint?.contains(q, true) == true }
                .sortedBy { if (it.name.startsWith(q, true)) 0 else 1 }.take(limit)
        })
    }
    get("stops/nearby") {
        val lat = call.double("lat"); val lon = call.double("lon")
        val radius = call.int("radius") ?: 1500; val limit = call.int("limit") ?: 15
        call.respond(s.tx {
            stops.values.map { it.copy(distanceM = distanceM(lat, lon, it.lat, it.lon).roundToInt()) }
                .filter { it.distanceM!! <= radius }.sortedBy { it.distanceM }.take(limit)
        })
    }
    get("stops/{id}") { val id = call.long("id"); call.respond(s.tx { stop(id) }) }
    get("stops/{id}/destinations") {
        val id = call.long("id")
        call.respond(s.tx {
            val from = stop(id)
            trips.values.filter { it.status != "cancelled" && distanceM(from, it.origin) <= rules.walkRadiusM }
                .groupBy { it.dest.id }
                .map { (destId, ts) -> PopularDestinationDto(destId, stop(destId).name, ts.size, ts.map { it.costSharePerSeat }.average().roundToInt()) }
                .sortedByDescending { it.trips }
        })
    }
}

fun Route.tripRoutes(s: Store) {
    get("search/trips") {
        val c = call
        val seats = c.int("seats") ?: 1; val maxCost = c.int("maxCostShare"); val limit = c.int("limit") ?: 20
        val from = parseInstant(c.query("from")); val to = parseInstant(c.query("to"))
        call.respond(s.tx {
            val pick = stop(c.long("pickupStopId")); val drop = stop(c.long("dropoffStopId"))
            val viewer = tokenUser(c.token)
            val walk = rules.walkRadiusM
            val now = Instant.now()
            val results = trips.values.filter { t ->
                t.status == "published" && t.seatsFree >= seats && (maxCost == null || t.costSharePerSeat <= maxCost) &&
                    t.driverId != viewer?.id && t.departureAt.plus(t.windowMin.toLong(), ChronoUnit.MINUTES).isAfter(now) &&
                    (from == null || !t.departureAt.isBefore(from)) && (to == null || !t.departureAt.isAfter(to)) &&
                    distanceM(pick, t.origin) <= walk && distanceM(drop, t.dest) <= walk
            }.map { t ->
                val walkTo = distanceM(pick, t.origin).roundToInt(); val walkFrom = distanceM(drop, t.dest).roundToInt()
                TripSearchItem(
                    id = t.id, departureAt = iso(t.departureAt), departureWindowMin = t.windowMin, pickupAt = iso(t.departureAt),
                    rideMinutes = t.route.durationMin, walkToPickupM = walkTo, walkFromDropoffM = walkFrom,
                    seatsFree = t.seatsFree, seatsTotal = t.seatsTotal, costSharePerSeat = t.costSharePerSeat,
                    instantBooking = t.autoApprove,
                    alreadyBooked = viewer != null && bookingsOf(t).any { it.passengerId == viewer.id && it.status in HOLDING + "boarded" },
                    route = RouteEnds(t.origin.name, t.dest.name), driver = brief(t.driverId), vehicle = vehicleBrief(t.vehicle),
                    score = round2(1.0 - (walkTo + walkFrom) / (4.0 * walk)),
                )
            }.sortedWith(compareByDescending<TripSearchItem> { it.score }.thenBy { it.departureAt }).take(limit)
            SearchTripsResponse(
                results,
                if (results.isNotEmpty()) null
                else EmptyStateAction("create_request", "Подходящих поездок пока нет. Оставьте заявку — водители на этом маршруте её увидят."),
            )
        })
    }

    // ── Ride requests ──
    post("requests") {
        val r = call.receive<CreateRequestBody>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            val desired = parseInstant(r.desiredAt) ?: unprocessable("Неверное время поездки")
            if (r.pickupStopId == r.dropoffStopId) unprocessable("Остановки посадки и высадки совпадают")
            if (r.seats !in 1..8 || r.windowMin !in 5..240) unprocessable("Мест: 1–8, окно: 5–240 минут")
            val req = RideRequest(nextId("r"), u.id, stop(r.pickupStopId), stop(r.dropoffStopId), desired, r.windowMin, r.seats, r.maxCostShare, r.needsChildSeat)
            if (!req.expiresAt.isAfter(Instant.now())) unprocessable("Время поездки уже прошло")
            requests[req.id] = req
            rideRequest(req)
        })
    }
    patch("requests/{id}") {
        val r = call.receive<UpdateRequestBody>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val u = auth(t)
            val req = requests[id]?.takeIf { it.userId == u.id } ?: notFound("Заявка не найдена")
            if (req.status != "active") unprocessable("Заявка уже не активна")
            r.desiredAt?.let { req.desiredAt = parseInstant(it) ?: unprocessable("Неверное время поездки") }
            r.windowMin?.let { if (it !in 5..240) unprocessable("Окно: 5–240 минут"); req.windowMin = it }
            r.seats?.let { if (it !in 1..8) unprocessable("Мест: 1–8"); req.seats = it }
            r.maxCostShare?.let { req.maxCostShare = it }
            r.needsChildSeat?.let { req.needsChildSeat = it }
            rideRequest(req)
        })
    }
    get("requests/my") {
        val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            requests.values.filter { it.userId == u.id && it.status != "cancelled" }.sortedByDescending { it.desiredAt }.map(::rideRequest)
        })
    }
    post("requests/{id}/cancel") {
        val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val u = auth(t)
            val req = requests[id]?.takeIf { it.userId == u.id } ?: notFound("Заявка не найдена")
            if (req.status != "active") unprocessable("Заявка уже не активна")
            req.status = "cancelled"
            OK
        })
    }
    get("requests/on-route/{tripId}") {
        val t = call.token; val id = call.path("tripId")
        call.respond(s.tx {
            val u = auth(t); val trip = trip(id)
            if (trip.driverId != u.id) forbidden("Это не ваша поездка")
            requests.values.filter { r ->
                r.status == "active" && r.userId != u.id && r.seats <= trip.seatsFree &&
                    trip.costSharePerSeat <= (r.maxCostShare ?: Int.MAX_VALUE) &&
                    abs(ChronoUnit.MINUTES.between(r.desiredAt, trip.departureAt)) <= r.windowMin &&
                    offsetFromSegmentM(r.pickup, trip.origin, trip.dest) <= rules.walkRadiusM &&
                    offsetFromSegmentM(r.dropoff, trip.origin, trip.dest) <= rules.walkRadiusM
            }.map { r ->
                NearbyRequestDto(
                    r.id, r.seats, iso(r.desiredAt), r.maxCostShare, r.needsChildSeat, NearbyPickupDto(r.pickup.id, r.pickup.name),
                    r.dropoff.name, offsetFromSegmentM(r.pickup, trip.origin, trip.dest).roundToInt(), brief(r.userId),
                )
            }.sortedBy { it.offsetFromRouteM }
        })
    }

    // ── Trips ──
    get("trips/estimate") {
        val c = call; val t = c.token
        call.respond(s.tx {
            val u = auth(t)
            val v = ownVehicle(u, c.query("vehicleId") ?: unprocessable("Не выбран автомобиль"))
            val seats = c.int("seatsTotal") ?: 1
            if (seats !in 1..v.spec.seatsTotal) unprocessable("Мест: от 1 до ${v.spec.seatsTotal}")
            estimate(stop(c.long("originStopId")), stop(c.long("destStopId")), v, seats)
        })
    }
    post("trips") {
        val r = call.receive<CreateTripRequest>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            if (!u.isDriver) forbidden("Публиковать поездки могут только водители")
            val v = ownVehicle(u, r.vehicleId)
            if (v.status == "rejected") unprocessable("Автомобиль не прошёл проверку")
            val o = stop(r.originStopId); val d = stop(r.destStopId)
            if (o.id == d.id) unprocessable("Начало и конец маршрута совпадают")
            if (r.seatsTotal !in 1..v.spec.seatsTotal) unprocessable("Мест: от 1 до ${v.spec.seatsTotal}")
            val dep = parseInstant(r.departureAt) ?: unprocessable("Неверное время отправления")
            if (dep.isBefore(Instant.now().minusSeconds(300))) unprocessable("Время отправления уже прошло")
            if (r.departureWindowMin !in 0..60) unprocessable("Окно отправления: 0–60 минут")
            val est = estimate(o, d, v, r.seatsTotal)
            if (r.costSharePerSeat !in 0..est.costShare.capPerSeat)
                unprocessable("Компенсация за место не может превышать ${est.costShare.capPerSeat} ₽")
            val day = dep.atZone(zone).toLocalDate()
            if (trips.values.count { it.driverId == u.id && it.status != "cancelled" && it.departureAt.atZone(zone).toLocalDate() == day } >= rules.dailyTripLimit)
                unprocessable("Не больше ${rules.dailyTripLimit} поездок в день")
            val fee = (r.costSharePerSeat * rules.serviceFeePercent / 100.0).roundToInt()
            val trip = Trip(
                nextId("t"), u.id, v, o, d, dep, r.departureWindowMin, r.seatsTotal, r.costSharePerSeat,
                est.costShare.capPerSeat, fee, r.autoApprove, est.route, Instant.now(),
            )
            trips[trip.id] = trip
            tripDetails(trip, u)
        })
    }
    get("trips/my") {
        val t = call.token; val status = call.query("status")
        call.respond(s.tx {
            val u = auth(t)
            trips.values.filter { it.driverId == u.id && (status == null || it.status == status) }.sortedByDescending { it.departureAt }.map(::myTrip)
        })
    }
    get("trips/{id}") { val t = call.token; val id = call.path("id"); call.respond(s.tx { tripDetails(trip(id), auth(t)) }) }
    post("trips/{id}/cancel") {
        val r = call.receive<CancelBody>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val trip = driversTrip(auth(t), id)
            if (trip.status != "published") unprocessable("Отменить можно только ещё не начатую поездку")
            trip.status = "cancelled"
            bookingsOf(trip).filter { it.status in HOLDING }.forEach { release(it, "cancelled") }
            println("stand-in: trip ${trip.id} cancelled by driver: ${r.reason ?: "-"}")
            OK
        })
    }
    post("trips/{id}/start") {
        val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val trip = driversTrip(auth(t), id)
            if (trip.status != "published") unprocessable("Поездка уже начата или закрыта")
            trip.status = "in_progress"
            bookingsOf(trip).filter { it.status == "pending" }.forEach { release(it, "rejected") }
            OK
        })
    }
    post("trips/{id}/complete") {
        val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val trip = driversTrip(auth(t), id)
            if (trip.status != "in_progress") unprocessable("Завершить можно только начатую поездку")
            trip.status = "completed"
            bookingsOf(trip).filter { it.status == "boarded" }.forEach { it.status = "completed" }
            OK
        })
    }
    get("shared/{token}") {
        val token = call.path("token")
        call.respond(s.tx {
            val b = bookings.values.firstOrNull { it.shareToken == token && it.shareUntil?.isAfter(Instant.now()) == true }
                ?: notFound("Ссылка недействительна")
            tripDetails(b.trip, null)
        })
    }
}

private fun Store.driversTrip(u: User, id: String): Trip = trip(id).also { if (it.driverId != u.id) forbidden("Это не ваша поездка") }

private fun Store.driversBooking(u: User, id: String): Booking = booking(id).also { if (it.trip.driverId != u.id) forbidden("Это бронь не в вашей поездке") }

fun Route.bookingRoutes(s: Store) {
    post("bookings") {
        val r = call.receive<CreateBookingRequest>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            val trip = trips[r.tripId] ?: notFound("Поездка не найдена")
            if (trip.status != "published") unprocessable("Поездка уже не принимает брони")
            if (trip.driverId == u.id) unprocessable("Нельзя забронировать свою поездку")
            if (r.seats < 1) unprocessable("Нужно хотя бы одно место")
            if (r.method != "cash") unprocessable("Доступна только оплата наличными")
            if (bookingsOf(trip).any { it.passengerId == u.id && it.status in HOLDING }) unprocessable("Вы уже забронировали эту поездку")
            if (r.seats > trip.seatsFree) conflict("Свободных мест не осталось: доступно ${trip.seatsFree}")
            val b = Booking(nextId("b"), trip, u.id, stop(r.pickupStopId), stop(r.dropoffStopId), r.seats, r.method, Instant.now())
            if (trip.autoApprove) b.status = "confirmed"
            else b.decisionDeadline = Instant.now().plus(rules.decisionMinutes, ChronoUnit.MINUTES)
            trip.seatsFree -= b.seats
            bookings[b.id] = b
            nextId("c").let { chats[it] = Chat(it, b) }
            r.requestId?.let { rid -> requests[rid]?.takeIf { it.userId == u.id && it.status == "active" }?.status = "matched" }
            CreateBookingResponseDto(
                b.id, b.status, b.seats, b.costShare, b.serviceFee, b.costShare + b.serviceFee, b.method, b.decisionDeadline?.let(::iso),
                if (trip.autoApprove) "Место забронировано" else "Водитель подтвердит бронь в течение ${rules.decisionMinutes} минут",
            )
        })
    }
    get("bookings/my") {
        val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            bookings.values.filter { it.passengerId == u.id }.sortedByDescending { it.trip.departureAt }.map(::myBooking)
        })
    }
    post("bookings/{id}/approve") {
        val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val b = driversBooking(auth(t), id)
            if (b.status != "pending") unprocessable("Бронь уже не ждёт решения")
            b.status = "confirmed"; b.decisionDeadline = null
            OK
        })
    }
    post("bookings/{id}/reject") {
        call.receive<CancelBody>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val b = driversBooking(auth(t), id)
            if (b.status !in HOLDING || b.trip.status != "published") unprocessable("Эту бронь уже нельзя отклонить")
            release(b, "rejected")
            OK
        })
    }
    post("bookings/{id}/cancel") {
        call.receive<CancelBody>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val u = auth(t); val b = booking(id)
            if (b.passengerId != u.id) forbidden("Это не ваша бронь")
            if (b.status !in HOLDING || b.trip.status != "published") unprocessable("Эту бронь уже нельзя отменить")
            release(b, "cancelled")
            OK
        })
    }
    for ((action, status) in listOf("boarded" to "boarded", "no-show" to "no_show")) {
        post("bookings/{id}/$action") {
            val t = call.token; val id = call.path("id")
            call.respond(s.tx {
                val b = driversBooking(auth(t), id)
                if (b.status != "confirmed" || b.trip.status !in setOf("published", "in_progress")) unprocessable("Отметка сейчас недоступна")
                b.status = status
                OK
            })
        }
    }
    post("bookings/{id}/share") {
        val t = call.token; val id = call.path("id"); val host = call.request.headers[HttpHeaders.Host] ?: "127.0.0.1"
        call.respond(s.tx {
            val u = auth(t); val b = booking(id)
            if (u.id != b.passengerId && u.id != b.trip.driverId) forbidden("Это не ваша бронь")
            if (b.shareUntil?.isAfter(Instant.now()) != true) {
                b.shareToken = java.util.UUID.randomUUID().toString().replace("-", "")
                b.shareUntil = Instant.now().plus(rules.shareLinkHours, ChronoUnit.HOURS)
            }
            ShareLinkResponse("http://$host/api/v1/shared/${b.shareToken}", rules.shareLinkHours.toInt())
        })
    }
    post("bookings/{id}/review") {
        val r = call.receive<CreateReviewRequest>(); val t = call.token; val id = call.path("id")
        call.respond(s.tx {
            val u = auth(t); val b = booking(id)
            // The passenger rates the driver; the trip's driver rates the passenger.
            val byDriver = b.trip.driverId == u.id
            if (b.passengerId != u.id && !byDriver) forbidden("Это не ваша бронь")
            if (r.rating !in 1..5) unprocessable("Оценка: от 1 до 5")
            if (b.status != "completed") unprocessable("Отзыв можно оставить после завершённой поездки")
            if (if (byDriver) b.reviewedByDriver else b.reviewed) unprocessable("Отзыв уже оставлен")
            if (byDriver) b.reviewedByDriver = true else b.reviewed = true
            reviews += Review(b.id, if (byDriver) b.passengerId else b.trip.driverId, u.id, r.rating, r.text, r.tags)
            OK
        })
    }
    post("sos") {
        val r = call.receive<SosRequest>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            r.bookingId?.let { bid -> booking(bid).takeIf { it.passengerId == u.id || it.trip.driverId == u.id } ?: forbidden("Это не ваша бронь") }
            val alert = Sos(nextId("sos"), u.id, r, Instant.now())
            sos[alert.id] = alert
            OK
        })
    }
    post("reports") {
        val r = call.receive<ReportRequest>(); val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            user(r.targetId)
            if (r.targetId == u.id) unprocessable("Нельзя пожаловаться на себя")
            if (r.reason.isBlank()) unprocessable("Укажите причину")
            val rep = Report(nextId("rep"), u.id, r.targetId, r.reason, r.bookingId, r.text, Instant.now())
            reports[rep.id] = rep
            OK
        })
    }
}

fun Route.chatRoutes(s: Store, hub: ChatHub) {
    get("chats") {
        val t = call.token
        call.respond(s.tx {
            val u = auth(t)
            chats.values.filter { it.driverId == u.id || it.passengerId == u.id }
                .sortedByDescending { it.messages.lastOrNull()?.createdAt ?: it.booking.createdAt }.map { chatSummary(it, u) }
        })
    }
    get("chats/{id}/messages") {
        val t = call.token; val id = call.path("id"); val before = call.query("before")?.toLongOrNull()
        call.respond(s.tx {
            val u = auth(t); val c = chatFor(id, u)
            val page = c.messages.filter { before == null || it.id < before }.takeLast(50)
            val now = Instant.now()
            c.messages.filter { it.senderId != u.id && it.readAt == null }.forEach { it.readAt = now }
            page.map { msgDto(it, u.id) }
        })
    }
    post("chats/{id}/messages") {
        val r = call.receive<SendMessageRequest>(); val t = call.token; val id = call.path("id")
        val (events, reply) = s.tx {
            val u = auth(t); val c = chatFor(id, u)
            val text = r.body.trim()
            if (text.isEmpty() || text.length > 2000) unprocessable("Сообщение: от 1 до 2000 символов")
            val m = Msg(nextLong(), u.id, text, Instant.now())
            c.messages += m
            listOf(c.driverId, c.passengerId).map { it to SocketEvent("message", c.id, msgDto(m, it)) } to msgDto(m, u.id)
        }
        events.forEach { (userId, e) -> hub.push(userId, e) }
        call.respond(reply)
    }
}
