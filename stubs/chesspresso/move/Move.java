// Stand-in for the chesspresso chess library: a move done on a position.
package chesspresso.move;

public class Move {

    private final boolean capturing;

    public Move(boolean capturing) {
        this.capturing = capturing;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
