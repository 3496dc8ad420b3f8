/*
 * Contract for painting onto a Graphics and reporting a preferred size.
 */
import java.awt.Dimension;
import java.awt.Graphics;

public interface ImageOutputable {
    public void paintGraphic(Graphics g);
    public Dimension getPreferredSize();
}
