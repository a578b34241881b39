// Stand-in for the chesspresso chess library: the model a Game is built on.
package chesspresso.game;

public class GameModel {
}
