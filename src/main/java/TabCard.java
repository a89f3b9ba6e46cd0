/*
 * A container type that adds no members of its own.
 */
import java.awt.Container;

class TabCard extends Container {
}
