/*
 * Starts a StubServer for each test, signs an account in with a one-time code and drives
 * PlanViewModel or BillingApi through a client carrying its bearer token. Actions are sent with
 * onIntent and their outcome read from the events flow or the state flow, each wait capped at 10
 * seconds. The account's plan is changed on the server between actions to reach the different
 * refusal codes.
 */
package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.plans_change_error_generic
import garvozo.composeapp.generated.resources.plans_change_error_no_subscription
import garvozo.composeapp.generated.resources.plans_cancel_subscription_error_no_sub
import garvozo.composeapp.generated.resources.plans_cancel_subscription_error_not_billable
import garvozo.composeapp.generated.resources.plans_checkout_error_already_subscribed
import garvozo.composeapp.generated.resources.plans_pending_cancel_nothing
import garvozo.composeapp.generated.resources.plans_reactivate_nothing
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The billing refusals of the stand-in server (it answers unpaid) as PlanViewModel reports them. */
class PlanViewModelTest {
    /**
     * lateinit because each test starts its own server in startServer.
     */
    private lateinit var server: stubs.server.StubServer
    private val email = "plans@example.com"

    // The refusal paths never reach the auth service, so any call on it fails the test.
    private val auth = Proxy.newProxyInstance(AuthService::class.java.classLoader, arrayOf(AuthService::class.java)) { _, m, _ ->
        error("unexpected AuthService.${m.name}")
    } as AuthService

    @BeforeTest
    fun startServer() {
        server = stubs.server.start(0)
        // Set once the server has started and cleared in stopServer, so every test points at its
        // own server.
        System.setProperty("garvozo.api.url", server.baseUrl)
    }

    @AfterTest
    fun stopServer() {
        server.stop()
        System.clearProperty("garvozo.api.url")
    }

    /** Signs [email] in with a one-time code and returns a client that sends its bearer token. */
    private suspend fun signedInClient(): HttpClient {
        // Sign-in uses a bare client with no JSON plugin: request bodies are ready-made JSON
        // strings and the reply is parsed by hand.
        val plain = HttpClient(OkHttp)
        plain.post("${server.baseUrl}/auth/otp/request") { contentType(ContentType.Application.Json); setBody("""{"email":"$email"}""") }
        val reply = plain.post("${server.baseUrl}/auth/otp/verify") {
            contentType(ContentType.Application.Json); setBody("""{"email":"$email","code":"${server.lastOtp(email)}"}""")
        }.bodyAsText()
        // The token is the accessToken field; the !! fails the test if the reply lacks it.
        val token = Json.parseToJsonElement(reply).jsonObject["accessToken"]!!.jsonPrimitive.content
        return HttpClient(OkHttp) {
            // ignoreUnknownKeys lets replies carry fields the client's models do not declare.
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
            defaultRequest { header("Authorization", "Bearer $token") }
        }
    }

    /**
     * The view model gets the receiver scope, in these tests the runBlocking one, so coroutines it
     * launches there without another dispatcher run on the test thread while the test is suspended
     * in first or withTimeout.
     */
    private suspend fun CoroutineScope.viewModel(): PlanViewModel {
        val http = signedInClient()
        return PlanViewModel(PlanCatalogClient(http), BillingApi(http), auth, this)
    }

    private suspend fun PlanViewModel.nextSnackbar(): TextRef =
        withTimeout(10_000) { (events.first { it is PlanEffect.ShowSnackbar } as PlanEffect.ShowSnackbar).message }

    @Test
    fun checkoutAndPlanChangeRefusalsShowTheirMessages() = runBlocking {
        val vm = viewModel()
        vm.onIntent(PlanAction.LoadPlans)
        // Loading must finish with at least one PRO entry before billing actions are tried.
        assertTrue(withTimeout(10_000) { vm.state.first { !it.loading } }.entries.any { it.planType == PlanTier.PRO })

        // A free account: payments are not taken, an unknown refusal code reads as the generic error.
        vm.onIntent(PlanAction.StartCheckout(PlanTier.PRO))
        assertEquals(TextRef.ResourceRef(Res.string.plans_change_error_generic), vm.nextSnackbar())
        vm.onIntent(PlanAction.ConfirmChangePlan(PlanTier.PRO))
        assertEquals(TextRef.ResourceRef(Res.string.plans_change_error_no_subscription), vm.nextSnackbar())

        // An account already on a paid plan is refused with its own code.
        server.setPlan(email, "LITE")
        vm.onIntent(PlanAction.StartCheckout(PlanTier.PRO))
        assertEquals(TextRef.ResourceRef(Res.string.plans_checkout_error_already_subscribed), vm.nextSnackbar())
        // Once the refusal has been shown, no action is left in flight.
        assertEquals(false, vm.state.value.actionInFlight)
    }

    @Test
    fun cancelReactivateAndUndoScheduledChangeShowTheRefusals() = runBlocking {
        val vm = viewModel()
        vm.onIntent(PlanAction.OpenCancelSubscriptionDialog)
        // Opening the dialog shows in state at once, with no wait.
        assertTrue(vm.state.value.showCancelSubscriptionDialog)
        vm.onIntent(PlanAction.ConfirmCancelSubscription)
        assertEquals(TextRef.ResourceRef(Res.string.plans_cancel_subscription_error_no_sub), vm.nextSnackbar())
        // A refused cancel still closes the dialog.
        assertEquals(false, vm.state.value.showCancelSubscriptionDialog)

        // A paid plan the stand-in does not bill, with nothing canceled and no change scheduled.
        server.setPlan(email, "PRO")
        vm.onIntent(PlanAction.ConfirmCancelSubscription)
        assertEquals(TextRef.ResourceRef(Res.string.plans_cancel_subscription_error_not_billable), vm.nextSnackbar())
        vm.onIntent(PlanAction.RevertCancellation)
        assertEquals(TextRef.ResourceRef(Res.string.plans_reactivate_nothing), vm.nextSnackbar())
        vm.onIntent(PlanAction.ConfirmCancelPending)
        assertEquals(TextRef.ResourceRef(Res.string.plans_pending_cancel_nothing), vm.nextSnackbar())
    }

    @Test
    fun aRejectedCouponIsShownAsInvalid() = runBlocking {
        val vm = viewModel()
        vm.onIntent(PlanAction.CouponCodeChanged("SAVE50"))
        vm.onIntent(PlanAction.ApplyCoupon)
        // Waits for the state whose coupon status is Invalid; the server's reason invalid_code is
        // carried through unchanged.
        val status = withTimeout(10_000) { vm.state.first { it.couponStatus is DiscountState.Invalid } }.couponStatus
        assertEquals(DiscountState.Invalid("invalid_code"), status)
    }

    @Test
    fun trialActivationIsRefused() = runBlocking {
        val http = signedInClient()
        val billing = BillingApi(http)
        // The offer must be non-null with available false: a null offer gives null here and fails
        // the comparison.
        assertEquals(false, billing.fetchTrialOffer()?.available)
        // Both channel methods throw, so the test fails if activateTrial reads or writes settings.
        val settings = SettingsStore(EncryptedKeyVault(object : TextChannel {
            override fun send(message: String) = error("settings must not be written")
            override fun poll(): String? = error("settings must not be read")
        }))
        var detail: String? = null
        // The trial comes back Unavailable and the detail callback is never called, leaving detail
        // null.
        assertEquals(EntitlementState.Unavailable, activateTrial(billing, settings, auth, "user-1", 7) { detail = it })
        assertEquals(null, detail)
    }
}
