package app.ui

import ai.garvozo.auth.AuthApiException
import ai.garvozo.auth.LogoutRequestDto
import ai.garvozo.auth.OtpRequestDto
import ai.garvozo.auth.OtpResponseDto
import ai.garvozo.auth.OtpVerifyRequestDto
import ai.garvozo.auth.TokenRequestDto
import ai.garvozo.auth.TokenResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Talks to the Garvozo backend for the auth flows:
 * OTP request/verify and the authorization code exchange, plus refresh + logout.
 *
 * Every method maps standard non-2xx responses to a typed [AuthApiException];
 * transport faults (timeout, connection loss) become [AuthApiException.Network].
 *
 * The HTTP client is OkHttp unless an [engine] is supplied. This client never
 * logs bodies, headers, or tokens.
 */
class AuthClient(
  engine: HttpClientEngine? = null,
  private val baseUrl: String = ApiConfig.baseUrl(),
) {

  // Lenient parser for error bodies: tolerate extra fields and unquoted values.
  private val json = Json { configureJsonLenient() }

  /**
   * A supplied engine gets the same plugins as OkHttp, so tests with a mock engine see identical
   * timeouts, headers and JSON handling.
   */
  private val client: HttpClient = if (engine != null) {
    HttpClient(engine) { configureClient() }
  } else {
    HttpClient(OkHttp) { configureClient() }
  }

  /** POST /auth/otp/request. */
  suspend fun requestOtp(email: String, locale: String): OtpResponseDto {
    val response = post("/auth/otp/request", OtpRequestDto(email, locale))
    // The status is checked before decoding so a non-2xx body is never parsed as an
    // OtpResponseDto.
    ensureSuccess(response)
    return decodeBody(response)
  }

  /** POST /auth/otp/verify. */
  suspend fun verifyOtp(email: String, code: String): TokenResponseDto {
    val response = post("/auth/otp/verify", OtpVerifyRequestDto(email, code))
    ensureSuccess(response)
    return decodeBody(response)
  }

  /** POST /auth/token with `grant_type=authorization_code`. */
  suspend fun exchangeCode(
    code: String,
    codeVerifier: String,
    redirectUri: String,
  ): TokenResponseDto {
    val response = post(
      "/auth/token",
      TokenRequestDto(
        grantType = "authorization_code",
        code = code,
        codeVerifier = codeVerifier,
        redirectUri = redirectUri,
      ),
    )
    ensureSuccess(response)
    return decodeBody(response)
  }

  /** POST /auth/token with `grant_type=refresh_token`. */
  suspend fun refreshToken(refreshToken: String): TokenResponseDto {
    val response = post(
      "/auth/token",
      TokenRequestDto(
        grantType = "refresh_token",
        refreshToken = refreshToken,
      ),
    )
    ensureSuccess(response)
    return decodeBody(response)
  }

  /**
   * POST /auth/logout. Best-effort: failures are swallowed so a failed
   * remote sign-out does not block a local sign-out.
   *
   * Sends `access_token` as a Bearer header and only the `refresh_token` in
   * the body. Neither token is logged.
   */
  suspend fun logout(accessToken: String?, refreshToken: String) {
    // Swallow every error here, but rethrow CancellationException so
    // structured concurrency (scope cancellation) still propagates.
    try {
      client.post("$baseUrl/auth/logout") {
        contentType(ContentType.Application.Json)
        if (accessToken != null) {
          // With no access token the call still goes out, so the server can revoke the refresh
          // token from the body alone.
          header(HttpHeaders.Authorization, "Bearer $accessToken")
        }
        setBody(LogoutRequestDto(refreshToken = refreshToken))
      }
    } catch (cancelled: CancellationException) {
      // kotlinx.coroutines.CancellationException is a typealias of this java.util.concurrent type,
      // so coroutine cancellation lands here and is rethrown before the generic catch can swallow
      // it.
      throw cancelled
    } catch (_: Exception) {
      // Network/timeout/other failures are ignored; the response is not inspected.
    }
  }

  /** POSTs a JSON body to [path], mapping transport faults to [AuthApiException.Network]. */
  private suspend inline fun <reified T : Any> post(path: String, body: T): HttpResponse = try {
    client.post("$baseUrl$path") {
      contentType(ContentType.Application.Json)
      setBody(body)
    }
  } catch (timeout: HttpRequestTimeoutException) {
    throw AuthApiException.Network(timeout)
  } catch (io: IOException) {
    throw AuthApiException.Network(io)
  }

  private suspend fun ensureSuccess(response: HttpResponse) {
    if (!response.status.isSuccess()) {
      throw mapError(response)
    }
  }

  private suspend inline fun <reified T> decodeBody(response: HttpResponse): T = try {
    response.body<T>()
  } catch (cancelled: CancellationException) {
    // Structured concurrency: never swallow cancellation.
    throw cancelled
  } catch (malformed: Exception) {
    // The original exception is dropped on purpose so no fragment of a token-bearing body reaches
    // logs or messages through the cause chain.
    throw AuthApiException.Unknown("malformed auth response")
  }

  /**
   * Maps a non-2xx standard response to a typed error. The body's `error` field
   * tells OTP-rejected apart from invalid_grant on 400/401.
   */
  private suspend fun mapError(response: HttpResponse): AuthApiException {
    val status = response.status.value
    return when (status) {
      // 429 is checked before the 4xx branch so rate limiting is never mistaken for a rejected
      // code.
      HttpStatusCode.TooManyRequests.value -> AuthApiException.RateLimited()
      in 500..599 -> AuthApiException.ServerError()
      HttpStatusCode.BadRequest.value, HttpStatusCode.Unauthorized.value -> {
        // Only 400 and 401 read the body; 429 and 5xx are classified by status alone, so their
        // bodies are never consumed.
        when (extractErrorMessage(response)) {
          "otp_invalid" -> AuthApiException.OtpRejected()
          "invalid_grant" -> AuthApiException.InvalidGrant()
          else -> AuthApiException.Unknown("auth error $status")
        }
      }
      else -> AuthApiException.Unknown("auth error $status")
    }
  }

  /** Reads the `error` primitive out of a JSON error body, or null if absent/unparseable. */
  private suspend fun extractErrorMessage(response: HttpResponse): String? {
    val text = try {
      response.bodyAsText()
    } catch (ignored: Exception) {
      // A body that cannot be read is treated like a body with no `error` field, which falls
      // through to Unknown rather than masking the status.
      return null
    }
    return try {
      // A non-object root such as an array or string makes jsonObject throw, and a nested object
      // under `error` makes jsonPrimitive throw; both end up as null.
      json.parseToJsonElement(text).jsonObject["error"]?.jsonPrimitive?.contentOrNull
    } catch (ignored: Exception) {
      null
    }
  }

  /** Lenient JSON: ignore unknown keys and tolerate unquoted values. */
  private fun JsonBuilder.configureJsonLenient() {
    ignoreUnknownKeys = true
    isLenient = true
  }

  /** Non-lenient JSON used for the content negotiation plugin. */
  private fun JsonBuilder.configureJsonStrict() {
    // This parser stays strict apart from unknown keys, so a success body with unquoted values
    // fails decoding and becomes Unknown instead of being accepted.
    ignoreUnknownKeys = true
  }

  /** Install the JSON content negotiation plugin so DTOs are (de)serialised. */
  private fun HttpClientConfig<*>.configureContentNegotiation() {
    install(ContentNegotiation) {
      json(Json { configureJsonStrict() })
    }
  }

  /** Request, connect and socket timeouts for every call. */
  private fun HttpClientConfig<*>.configureTimeouts() {
    install(HttpTimeout) {
      // The 30 s request limit covers the whole call, including the 15 s connect limit, so a slow
      // connect leaves at most 15 s for the exchange itself.
      requestTimeoutMillis = 30_000
      connectTimeoutMillis = 15_000
      socketTimeoutMillis = 30_000
    }
  }

  /**
   * Declare the device's preferred locale on every request via `Accept-Language`
   * (IETF BCP 47 language tag).
   */
  private fun HttpClientConfig<*>.setAcceptLanguage() {
    defaultRequest {
      // The locale is read when each request is built, not once at client creation, so a locale
      // change applies to later calls.
      header(HttpHeaders.AcceptLanguage, Locale.getDefault().toLanguageTag())
    }
  }

  /** Composite client wiring: content negotiation, timeouts, and Accept-Language. */
  private fun HttpClientConfig<*>.configureClient() {
    configureContentNegotiation()
    configureTimeouts()
    setAcceptLanguage()
  }
}
