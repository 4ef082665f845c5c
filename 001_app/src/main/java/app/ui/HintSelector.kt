package app.ui

/** Maps the plan and cloud-mode flags to a [PlanStatus]. */
fun planStatusOf(hasPlan: Boolean, cloudEnabled: Boolean): PlanStatus = when {
    // A missing plan outranks cloud mode, so LOCKED_PLAN wins even when cloud is off.
    !hasPlan       -> PlanStatus.LOCKED_PLAN
    !cloudEnabled  -> PlanStatus.NEEDS_CLOUD_MODE
    else           -> PlanStatus.NORMAL
}

/** Selects the hint based on the guest, plan and cloud-mode flags and the audio source. */
fun hintFor(isGuest: Boolean, plansOpen: Boolean, cloudMode: Boolean, source: AudioSource) =
    when {
        // Order sets priority: the first failing condition picks the hint, and TOGGLE only applies
        // when all checks pass.
        isGuest                             -> HintType.GUEST_PLANS
        !plansOpen                          -> HintType.OPEN_PLANS
        !cloudMode                          -> HintType.SWITCH_TO_CLOUD
        source == AudioSource.Mic           -> HintType.MIC_UNAVAILABLE
        else                                -> HintType.TOGGLE
    }
