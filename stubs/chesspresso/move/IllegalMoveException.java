// Stand-in for the chesspresso chess library: thrown for a move that is not legal.
package chesspresso.move;

public class IllegalMoveException extends Exception {

    public IllegalMoveException(String message) {
        super(message);
    }
}
