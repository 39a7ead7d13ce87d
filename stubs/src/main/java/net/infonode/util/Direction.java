// Stand-in for InfoNode's net.infonode.util.Direction (not served).
package net.infonode.util;

public enum Direction {
    UP, RIGHT, DOWN, LEFT
}
