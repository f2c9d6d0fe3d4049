package com.zalravia.papaya3D.camera;

import android.content.res.Resources;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zalravia.papaya3D.animation.papaya.TranslationAnimation3D;
import com.zalravia.papaya3D.math.Vector3;
import com.zalravia.papaya3D.scene.PapayaScene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Responsible to create a path built from a text file so it's easy to
 * calculate precise path (you don't need to be creative here).
 * 
 * The file contains the number of points of view, one line per point of view
 * (x y z), one line per animation between two points of view (duration and
 * interpolator type), then the index of the default point of view. Empty
 * lines and lines starting with '#' are ignored.
 * 
 */
public class CameraPathFactory {
	
	/**
	 * Create a camera path from the given raw text resource. Returns null if
	 * the file can't be read.
	 */
	public static CameraPath createPathFromTextFile(Resources res, PapayaScene scene, int rawResource){

		CameraPath path = null;
		
		// create the list of point of views and the list of animations
		ArrayList<Vector3> listPoints = new ArrayList<Vector3>();
		ArrayList<TranslationAnimation3D> listAnimations = new ArrayList<TranslationAnimation3D>();
		
		InputStream is = res.openRawResource(rawResource);
		BufferedReader buffer = new BufferedReader(new InputStreamReader(is));	

		try {
			String line;
		    
		    // read the first line of the file, it must contain the number of
			// points of view. ignore comments
		    line = buffer.readLine();
			// Blank and '#' lines are skipped. At end of file line is null, so the StringTokenizer
			// below throws and the method returns null.
			while (line != null && (line.length() == 0 || line.charAt(0) == '#'))
				line = buffer.readLine();
			StringTokenizer parser = new StringTokenizer(line, " "); 
			int countPointsOfView = Integer.parseInt(parser.nextToken());
			
			// read each line of the file as a point of view
		    for (int i = 0; i<countPointsOfView; ++i){
			    // ignore comments
				do {
					// Lines holding only spaces are skipped too, since they give no tokens.
					// Reading past the end throws, and null is returned.
					line = buffer.readLine();
					parser = new StringTokenizer(line, " ");
				} while (line.length() == 0 || line.charAt(0) == '#' || parser.countTokens() == 0);
				// read the point of view, with x, y and z separated by space
				float x = Float.parseFloat(parser.nextToken());
				float y = Float.parseFloat(parser.nextToken());
				float z = Float.parseFloat(parser.nextToken());
				listPoints.add(new Vector3(x,y,z));
		    }
		    
		    // for each lines between two points of view, create an animation
		    for (int i = 0; i<countPointsOfView - 1; ++i){
			    // ignore comments
				do {
					line = buffer.readLine();
					parser = new StringTokenizer(line, " ");
				} while (line.length() == 0 || line.charAt(0) == '#' || parser.countTokens() == 0);
				// There are countPointsOfView - 1 animation lines, each a duration then an
				// interpolator name. For example, 4 points need 3 lines.
				long duration = Long.parseLong(parser.nextToken());

				String interpolator = parser.nextToken();
				// Names are matched case-sensitively, and any other name keeps the linear
				// interpolator.
				Interpolator interpolateurToSet = new LinearInterpolator();
				if (interpolator.equals("accelerate")){
					interpolateurToSet = new AccelerateInterpolator();
				} else if (interpolator.equals("decelerate")){
					interpolateurToSet = new DecelerateInterpolator();
				} else if (interpolator.equals("accelerateDecelerate")){
					interpolateurToSet = new AccelerateDecelerateInterpolator();
				}
		
				// Start and end stay null here; CameraPath sets them before each transition.
				TranslationAnimation3D animation = new TranslationAnimation3D (null, null);
				animation.setDuration(duration);
				animation.setInterpolator(interpolateurToSet);
				animation.setTransformable3D(scene.getCamera());
				scene.registerAnimation(animation);
				listAnimations.add(animation);
		    }
		    
			// read the default point of view index	    
		    do {
				line = buffer.readLine();
				parser = new StringTokenizer(line, " ");
			} while (line.length() == 0 || line.charAt(0) == '#' || parser.countTokens() == 0);
		    
		    // The index must lie within the points. A count of 0 also fails, because the
		    // CameraPath constructor reads point 0.
		    int defaultPointOfView = Integer.parseInt(parser.nextToken());
		    
		    // create the path
			path = new CameraPath(scene, listPoints, listAnimations);
			path.setDefaultPointOfView(defaultPointOfView);

		} catch (Exception e) {
			// Any read or parse error is only printed, and the method returns null.
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return path;
	}	
}
