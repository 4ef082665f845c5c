package app.ui

import ai.garvozo.auth.PlanCatalogDto

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Reads the plan catalog (`GET /plans`). Fetched once and memoized; later calls return the cached DTO without a
 * network round-trip.
 */
class PlanCatalogClient(private val httpClient: HttpClient) {
    private val baseUrl = CaptureUrls.wsBase
    private val mutex = Mutex()

    @Volatile
    private var cachedCatalog: PlanCatalogDto? = null

    /** Returns the catalog, fetching it on first call and serving it from cache afterwards. */
    suspend fun getPlanCatalog(): Result<PlanCatalogDto> {
        // Fast path without the lock; the volatile field makes a catalog cached by another
        // coroutine visible here.
        cachedCatalog?.let { return Result.success(it) }
        return fetchPlanCatalog()
    }

    /**
     * Fetches the catalog under the lock, unless another caller has cached it meanwhile, and stores the result.
     */
    suspend fun fetchPlanCatalog(): Result<PlanCatalogDto> = mutex.withLock {
        // Checked again under the lock so concurrent first callers trigger only one request.
        cachedCatalog?.let { return Result.success(it) }
        return try {
            val response = httpClient.get("${baseUrl}/plans")
            // Any non-2xx status is a failure and nothing is cached, so the next call retries the
            // fetch.
            if (response.status.value !in 200..299) {
                return Result.failure(IllegalStateException("Server returned ${response.status.value}"))
            }
            val catalog = response.call.body<PlanCatalogDto>()
            cachedCatalog = catalog
            Result.success(catalog)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
