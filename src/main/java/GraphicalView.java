/*
 * Shows one proposition in a window: a panel inside a scroll pane draws it once into a cached
 * image, and a Close button sits below. The first paint runs the proposition's paint in measuring
 * mode to find its extent, then in drawing mode into a white image of that size. Closing by button
 * or window calls notifyAll on the view before disposing it, so a thread waiting on the view's
 * monitor is woken.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Window showing the graphical representation of a proposition.
 */
public class GraphicalView extends JFrame implements ActionListener
{
    /**
     * Panel painting the proposition into a buffered image.
     */
    class GraphicsCanvas extends JPanel
    {
	final Node proposition;

	/**
	 * Stays null until the first paint; afterwards the cached image is drawn again and the
	 * proposition is never painted again.
	 */
	Image img = null;
	Dimension dim;

	GraphicsCanvas(Node proposition)
	{
	    this.proposition = proposition;
	}

        /**
         * Once the image exists, the size methods report its extent instead of the laid out panel
         * size.
         */
        public Dimension getSize()
        {
            if (img == null)
		return super.getSize();
	    return dim;
        }

        public int getWidth()
        {
            if (img == null)
		return super.getWidth();
	    return dim.width;
        }

        public int getHeight()
        {
	    if (img == null)
		return super.getHeight();
	    return dim.height;
        }

	protected void paintComponent(Graphics g)
	{
	    if (img == null)
	    {	
		Point topLeft = new Point(0, 0);
		Point bottomRight = new Point(0, 0);

		// first pass computes the extent, second pass draws
		dim = proposition.paint(g, 0, 0,
		    topLeft, bottomRight, 1);
	    
		// Both sides are kept at least 1, since an empty proposition measures 0 by 0.
		img = createImage(Math.max(dim.width, 1), Math.max(dim.height, 1));
	    
		Graphics imgG = img.getGraphics();
	    
		imgG.setColor(Color.white);
		imgG.fillRect(0, 0, dim.width, dim.height);
	    
		// Starting at topLeft makes the coordinates the proposition computes relative to topLeft
		// come out at 0, so the drawing begins at the image's corner.
		dim = proposition.paint(imgG, topLeft.x, topLeft.y, topLeft, bottomRight, 2);
		setSize(dim);
		// The preferred size and revalidate let the scroll pane adopt the measured extent.
		setPreferredSize(dim);
		revalidate();
	    }

	    if (img != null)
	    {
		g.drawImage(img, 0, 0, this);
	    }
	}
    }
    
    GraphicalView(Node proposition)
    {
	super(proposition.toString());
	setLayout(new BorderLayout());
	
	add(new JScrollPane(new GraphicsCanvas(proposition)), "Center");
	JButton closeButton = new JButton("Close");
	JPanel panel = new JPanel();
	panel.setLayout(new FlowLayout());
	panel.add(closeButton);
	add(panel, "South");

	closeButton.addActionListener(this);

	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	addWindowListener(new CloseHandler());
	setSize(400, 400);
        setLocationRelativeTo(null);
	setVisible(true);
    }

    class CloseHandler extends WindowAdapter
    {
	public void windowClosing(WindowEvent w)
	{
	    // notifyAll needs the view's monitor, which is why it is taken here and why
	    // actionPerformed is synchronized.
	    synchronized (GraphicalView.this)
	    {
		GraphicalView.this.notifyAll();
	    }
	    dispose();
	}
    }

    /**
     * Receives notification of the fact the view should be closed.
     */
    public synchronized void actionPerformed(ActionEvent event)
    {
	notifyAll();
	dispose();
    }
}
