/*
 * Callback contract with one no-argument method that implementers run to perform a removal.
 */
package dk.velberel.bnet.utils.helper_interfaces;

public interface DeleteListener {
    void delete();
}
