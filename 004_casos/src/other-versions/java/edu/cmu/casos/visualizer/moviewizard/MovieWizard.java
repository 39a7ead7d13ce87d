package edu.cmu.casos.visualizer.moviewizard;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.visualizer.ImageBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;

public class MovieWizard implements PanelRepaintedListener{
	String imageTemp;

	public MovieWizard(){
		// The second assignment replaces the first, so frames are written straight into the user
		// home directory.
		imageTemp = OraConstants.USER_HOME_DIRECTORY + File.separator + "Ora Temp";
		imageTemp = OraConstants.USER_HOME_DIRECTORY;
	}

	public void initUI(){
	}

	/** Writes each repainted panel image to a timestamped PNG file. */
	@Override
	public void panelRepainted(PanelPaintedEvent event){
    BufferedImage image = event.getImage();

    // Timestamped file name so successive frames do not overwrite each other.
    Date date = new Date();
    // The name uses milliseconds since the epoch, so two frames painted within the same
    // millisecond share a name and the later one replaces the earlier.
    String file = (imageTemp + File.separator + "Visualizer_" + date.getTime() + ".png");
    File fileObj = new File(file);

    try{
      ImageBuilder.writeFileFromImage(file, image, ImageBuilder.Format.PNG);
    }catch(IOException e){
      e.printStackTrace();
    }
	}
}
