/*
 * Declares a single no-argument dismiss operation, its whole contract.
 */
package actionmode;

/**
 * A library-internal closable that nothing in the app builds: only the member DispatchClickListener
 * calls.
 */
public interface Dismissable {
    void dismiss();
}
