import javax.microedition.lcdui.Graphics;

/////////////////////////////////////////////////////////////////
// Cursor: a shot that moves vertically over the board until it
// hits a board cell or leaves the playfield
/////////////////////////////////////////////////////////////////
public class Cursor {
    // Shapes, which also name the shot kinds: key 9 fires a double shot, key 5 and enemies a
    // single one, key 7 a rocket.
    public static final int SHOT_DOUBLE = 1;
    public static final int SHOT_SINGLE = 2;
    public static final int SHOT_ROCKET = 3;
    
    
    int posX, posY;
    int midX, midY;
    int step;
    int shape;
    boolean visible;
    
    public void setup(int kind, boolean from_actor, Actor actor) {
        if(from_actor) {
            posX = actor.posX + actor.halfWidth;
            posY = actor.bottomY + 4;
            step = 2;
            // Firing sets the actor's fire delay to 14 frames.
            actor.fireDelay = 14;
        }
        else {
            posX = Paddle.paddleX + Paddle.paddleWidth/2;
            posY = Paddle.paddleY - 5;
            step = -2;
        }
        
        // Grid columns are two pixels wide and rows are one pixel high, so posX 37 gives column
        // 18. midX must stay below 64 to keep the index in the row.
        midX = posX/2;
        midY = posY/1;
        shape = kind;
        visible = true;
    }
    
    public void drawShape(Graphics g) {
        if(shape == SHOT_SINGLE) {
            g.fillRect(posX, posY, 1, 4);
        }
        else if(shape == SHOT_DOUBLE) {
            g.fillRect(posX-2, posY, 1, 4);
            g.fillRect(posX+2, posY, 1, 4);
        }
        else {
            g.fillRect(posX, posY-2, 1, 4);
            g.fillRect(posX-2, posY, 1, 4);
            g.fillRect(posX+2, posY, 1, 4);
        }
    }
    
    public void update(Graphics g) throws Exception {
        if(!(posY < Bounds.scrollOffset || posY > Bounds.lastY-10)) {
            int target;
            
            // Any grid value above -2 ends the shot, even when neither branch below applies, for
            // example an upward shot meeting -1.
            if( (target = findTarget() ) > -2) {
                if(target > -1 && step < 0) {
                    //target is actor
                    Board.objects[target].countDown(g, shape);
                }
                else if(step > 0 && target == -1){
                    Paddle.powerUp(-1);
                }
                visible = false;
            }
            else {
                // The shot is drawn at its current spot and then moved, so each frame shows where
                // it was tested.
                drawShape(g);
                posY += step*1;
                midY += step;
            }
        }
        else {
            visible = false;
        }
    }
    
    /**
     * Returns the first grid value above -2 in the cells this shape covers, scanning downward, or
     * -3 when nothing is there. Values are read at row midY, column midX, with 64 cells per row.
     */
    private int findTarget() {
        int status_coordinate = -3;
        
        switch(shape) {
            case SHOT_DOUBLE:
                // checks the cell at the shot and the one below it
                if( Board.grid[ (midY)*64+midX ] > -2) {
                    return Board.grid[ (midY)*64+midX ];
                }
                if(Board.grid[ (midY+1)*64+midX ] > -2) {
                    return Board.grid[ (midY+1)*64+midX ];
                }
                break;
                
            case SHOT_SINGLE:
                // checks only the cell at the shot
                if( Board.grid[ (midY)*64+midX ] > -2) {
                    return Board.grid[ (midY)*64+midX ];
                }
                break;
                
            case SHOT_ROCKET:
                // checks the cell at the shot and the two below it
                if( Board.grid[ (midY)*64+midX ] > -2) {
                    return Board.grid[ (midY)*64+midX ];
                }
                if(Board.grid[ (midY+1)*64+midX ] > -2) {
                    return Board.grid[ (midY+1)*64+midX ];
                }
                if(Board.grid[ (midY+2)*64+midX ] > -2) {
                    return Board.grid[ (midY+2)*64+midX ];
                }
                break;
                
            // Any other shape lands here and never finds a target.
            default:
                break;
        }
        return status_coordinate;
    }
    
    
}
