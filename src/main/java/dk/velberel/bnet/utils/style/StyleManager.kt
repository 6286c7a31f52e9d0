/*
 * Text size values kept as mutable static defaults that any code can change at run time.
 */
package dk.velberel.bnet.utils.style

class StyleManager {
    companion object {

        var size_text_normal: Int = 18;
        var size_text_small: Int = 14;
        var size_text_medium: Int = 20;
        var size_text_large: Int = 24;

        var size_text_block: Int = 14;

    }
}
