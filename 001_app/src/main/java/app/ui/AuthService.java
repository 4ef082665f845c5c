package app.ui;

import ai.garvozo.auth.UserAccountDto;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

import org.koin.core.scope.Scope;

/**
 * Auth session service: email OTP sign-in, session handling and account state.
 */
public interface AuthService {
    /**
     * Current user as observable state; a collector first receives the latest value.
     */
    StateFlow<User> getUser();

    /**
     * Stream of one-off auth events, as opposed to the persistent user state.
     */
    Flow<AuthEvent> getEvents();

    /**
     * Suspends until the code request completes. The flag defaults to true through the bridge
     * below.
     */
    Object sendEmailOtp(String email, boolean flag, Continuation<? super Unit> continuation);

    Object verifyOtp(String email, String code, Continuation<? super Unit> continuation);

    Object restoreSession(Continuation<? super Unit> continuation);

    Object checkSession(Continuation<? super Unit> continuation);

    Object signOut(Continuation<? super Unit> continuation);

    Object deleteAccount(Continuation<? super Unit> continuation);

    void clearSession();

    Object loadProfile(Continuation<? super UserProfile> continuation);

    StateFlow<Scope> getScope();

    StateFlow<UserAccountDto> getAccount();

    Object fetchAccount(Continuation<? super UserAccountDto> continuation);

    Object refreshAccount(Continuation<? super Unit> continuation);

    /**
     * Returns the token without suspending, while getAccessToken below may suspend to obtain one.
     */
    String getToken();

    Object getAccessToken(Continuation<? super String> continuation);

    // Default-argument bridge: bit 2 of the mask means flag was omitted and defaults to true.
    static Object sendEmailOtp$default(AuthService service, String email, boolean flag, Continuation continuation, int mask, Object handler) {
        // A non-null handler marks a super call, which this default-argument path does not
        // support.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendEmailOtp");
        }
        // Any other mask bits are ignored. Only the flag has a default here, so email is always
        // taken as given.
        if ((mask & 2) != 0) {
            flag = true;
        }
        return service.sendEmailOtp(email, flag, continuation);
    }
}
