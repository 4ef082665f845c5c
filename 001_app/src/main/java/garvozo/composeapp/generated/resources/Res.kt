package garvozo.composeapp.generated.resources

/** Entry point of the app's Compose resources (strings and drawables under composeResources/). */
public object Res {
    /**
     * These are empty receivers; every resource is an extension property on them.
     */
    public object drawable

    public object string
}
