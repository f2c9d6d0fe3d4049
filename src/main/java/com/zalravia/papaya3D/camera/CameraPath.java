package com.zalravia.papaya3D.camera;

import android.graphics.Color;

import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.animation.Animation3D;
import com.zalravia.papaya3D.animation.IAnimation3DListener;
import com.zalravia.papaya3D.animation.papaya.TranslationAnimation3D;
import com.zalravia.papaya3D.materials.SimpleMaterial;
import com.zalravia.papaya3D.math.Vector3;
import com.zalravia.papaya3D.primitives.Line3D;
import com.zalravia.papaya3D.primitives.Sphere;
import com.zalravia.papaya3D.scene.PapayaScene;

import java.util.ArrayList;
import java.util.Stack;

/**
 * This class can be used to define paths and animate the camera along the 
 * path. Paths are defined with different points of view and transition
 * between them are made with animations. 
 * 
 * IMPORTANT : If you need more control on the camera movement, please prefer
 * the use of curves. See PathObject3D. 
 * 
 * A path is made of a list of ordered points of view. The players can decide,
 * at any time, to ask the camera to move to the next point of view (pressing
 * RIGHT) or to the previous point of view (pressing LEFT). There is no up and 
 * down movement as it is made with curves. 
 * 
 * If the player sends a command in the opposite direction before the end of
 * the current animation (RIGHT then LEFT), then a special animation is
 * calculated on the fly and played by the system. 
 */
public class CameraPath implements IAnimation3DListener{
	
	/** Reference to the scene. */
	private PapayaScene theScene;
	
	/** The camera of the scene. */
	private Camera camera;

	/** The list of point of views. */
	private ArrayList<Vector3> listPointsOfView;

	/** 
	 * For each point of view, the list of animations that must be added if the
	 * player wants to go the next point of view (to the right). At some point,
	 * there is no next point of view so the size of this list is the size of
	 * the list of point of views minus one. */
	private ArrayList<TranslationAnimation3D> listAnimations;
	
	/** Current point of view. */
	private int currentPointOfView;
	
	/** Animation used. */
	private TranslationAnimation3D currentAnimation;

	/** Indicates if a path is already performed by the system. */
	private boolean isAlreadyPlaying = false;

	/** Index of the next point of view. */
	private int nextPointOfView;
		
	/** Count mouvements in same direction. */
	private int countMvtInSameDirection = 0;
	
	/** Reference to the animation played when a new animation is sent
	 *  before the end of the current one. the new animation can go in the same
	 *  direction or in the opposite direction */
	private TranslationAnimation3D refOriginalAnimation;
	
	/** The animation made on the fly when the user changes direction before
	 *  the end of the animation in play. The animation is re-calculated from
	 *  the current camera position. */ 
	private TranslationAnimation3D animOnTheFly; 
	
	/** Keep the direction of the original movement */
	private CameraPathDirection originalDirection;
	
	/** Keep the direction of the current movement */	
	private CameraPathDirection actualDirection;
	
	/**
	 * Create an empty camera path.
	 */
	public CameraPath(PapayaScene theScene){
		this.theScene = theScene;
		this.camera = theScene.getCamera();
		
		listPointsOfView = new ArrayList<Vector3>();
		listAnimations = new ArrayList<TranslationAnimation3D>();
		// -1 means no point of view is selected yet. setDefaultPointOfView must pick one before
		// play, because play computes animation indices from this value.
		currentPointOfView = -1;
		
		// Start and end are left null here. Each reversal sets them from the camera's position at
		// that moment.
		animOnTheFly = new TranslationAnimation3D(null, null);
		animOnTheFly.setTransformable3D(camera);
		animOnTheFly.registerListener(this);
		// This is registered with the scene and as a listener, so its end runs onAnimationEnd like
		// any path animation.
		theScene.registerAnimation(animOnTheFly);
	}
	
	/**
	 * Create a path with the given point of views and animations. The list of
	 * animations given should be the size of the list of the point of views minus
	 * one. The first element in the list of animations is the animation played for
	 * the first point of view. You can then choose the default point of view by
	 * using the method setDefaultPointOfView().
	 */	
	public CameraPath(PapayaScene theScene, ArrayList<Vector3> listPointsOfView, ArrayList<TranslationAnimation3D> listAnimations){
		this.theScene = theScene;
		this.camera = theScene.getCamera();		
		this.listPointsOfView = listPointsOfView;
		this.listAnimations = listAnimations;
		currentPointOfView = 0;
		// The camera starts at the first point, so the list must not be empty; get(0) throws
		// otherwise.
		camera.setPosition(this.listPointsOfView.get(0));
		
		// add the listener for each animations 
		for (int i = 0; i<listAnimations.size(); ++i){
			// Each animation's end triggers onAnimationEnd, which advances the index and replays
			// queued presses.
			listAnimations.get(i).registerListener(this);
		}
		
		// create the default animation
		animOnTheFly = new TranslationAnimation3D(null, null);
		animOnTheFly.setTransformable3D(camera);
		animOnTheFly.registerListener(this);
		theScene.registerAnimation(animOnTheFly);
	}

	/** 
	 * Add a point of view to the path.
	 */
	public void addPointOfView(Vector3 pointOfView){
		listPointsOfView.add(pointOfView);
	}	
	
	/**
	 * Set the default point of view for the path. By default, when initialized,
	 * the path will put the camera at this point.
	 * 
	 * @param defaultPointOfView index of the default point of view.
	 */
	public void setDefaultPointOfView(int defaultPointOfView){
		this.currentPointOfView = defaultPointOfView;
		// The index must be within listPointsOfView or get throws IndexOutOfBoundsException. The
		// camera jumps there without any animation.
		this.camera.setPosition(listPointsOfView.get(currentPointOfView));
	}
	
	/**
	 * Add an animation to the path. The animations list should be of the 
	 * size of the list of point of views minus one. This method can be called
	 * n times as there are n point of views.
	 */
	public void addAnimation(TranslationAnimation3D animation){
		listAnimations.add(animation);
		animation.registerListener(this);
		theScene.registerAnimation(animation);
	}
	
	/**
	 * Perform a right of left movement on the path. 
	 * 
	 * You should not play the path if you didn't add as much points of view
	 * as needed. 
	 *
	 * If 3 point of views has been added, then : 
	 * <ul>
	 * <li>current point of view is 0 
	 * <li>if current point of view is 0 
	 *		  and LEFT is called, then you remain at point one. 
	 * <li>if current point of view is 0 
	 *        and RIGHT is called, then you go to point two. 
	 * <li>if current point of view is 1 
	 *        and RIGHT is called, then you go to point three. 
	 * <li>if current point of view is 2 (length of the list of point of views 
	 * 		  minus one) and RIGHT is called, then nothing is done.
	 * <li>if current point of view is 2 
	 * 		  and left is called, then you go to point two
	 * </ul>  				 
	 */
	public void play(CameraPathDirection direction){
		if (!isAlreadyPlaying){
			startTransitionBetweenPointsOfView(direction);
		} else {
			updateTransitionBetweenPointsOfView(direction);
		}
	}
	
	@Override
	public void onAnimationEnd(Animation3D animation) {
		// Equal directions mean the camera reached nextPointOfView. Otherwise a reversal brought
		// it back to currentPointOfView, which stays as it is.
		if (originalDirection == actualDirection){
			currentPointOfView = nextPointOfView;	
		}
		currentAnimation.reset();		
		// This is cleared before replaying queued presses, so play() below starts a fresh
		// transition instead of counting another press.
		isAlreadyPlaying = false;
		// no need to process further movement if first point of view or
		// last point of view
		if (currentPointOfView == 0 || currentPointOfView == listPointsOfView.size() - 1){
			// Queued presses are dropped at either end of the path, where no further move is
			// possible.
			countMvtInSameDirection = 0;
		}

		if (countMvtInSameDirection > 0){
			countMvtInSameDirection--;
			play (actualDirection);
		}
	}

	@Override
	public void onAnimationRepeat(Animation3D animation) {
		// no-op
	}

	@Override
	public void onAnimationStart(Animation3D animation) {
		// no-op
	}
	
	@Override
	public void onAnimationUpdate(Animation3D animation, double interpolatedTime){
		// no-op
	}	
	
	/**
	 * Draw the path
	 */
	public BaseObject3D drawPath(){
		
		BaseObject3D path = new BaseObject3D();
		
		// draw each direction sphere for all direction points registered
		Stack<Vector3> listePoints = new Stack<Vector3>();

		// draw a line material, no light
		SimpleMaterial material = new SimpleMaterial();
		// One unlit, single-colour material is shared by every sphere and by the line.
		material.setUseSingleColor(true);
		
		for (Vector3 point : listPointsOfView){
			Sphere s = new Sphere(0.2f, 12, 12);
			s.setPosition(point);
			s.setColor(Color.RED);
			s.setMaterial(material);
			path.addChild(s);
			// Points are pushed in list order, so the line joins consecutive points of view.
			listePoints.add(point);
		}

		// draw the path
		Line3D lines = new Line3D(listePoints, 2.0f, Color.WHITE);
		lines.setMaterial(material);
		path.addChild (lines);
		
		return path;
	}
	
	/**
	 * Start a transition between two points of view in the same direction.
	 * 
	 * if first point of view is 0  
	 * 	   and LEFT is called, then you remain at point one. 
	 * if first point of view is 0 
	 * 	   and RIGHT is called, then you go to point two. 
	 * if first point of view is 1 
	 * 	   and RIGHT is called, then you go to point three. 
	 * if first point of view is 2 (length of the list of point of views 
	 * 		  minus one) and RIGHT is called, then nothing is done.
	 * if first point of view is 2 
	 * 	   and left is called, then you go to point two
	 * 
	 * The method calculate the next point of view according to the direction, 
	 * picks the animation between the current and the next point of view, and 
	 * starts a transition in the correct direction.
	 */
	private void startTransitionBetweenPointsOfView(CameraPathDirection direction){
		int indexAnimationToPlay = 0;
		
		switch (direction){
		// go to the preview point of view if possible
		case LEFT:
			// LEFT at the first point returns without playing, and isAlreadyPlaying stays false.
			if (currentPointOfView == 0){
				return;
			} else {
				// we start one point of view before but need preview animation
				indexAnimationToPlay = currentPointOfView - 1;
				nextPointOfView = currentPointOfView - 1;
			}
			break;
		case RIGHT:
		// go to the next point of view if possible
			if (currentPointOfView == listPointsOfView.size() - 1){
				return;
			} else {
				// RIGHT from point 2 plays animation 2, going from point 2 to point 3.
				indexAnimationToPlay = currentPointOfView;
				nextPointOfView = currentPointOfView + 1;
			}
			break;
		}
		
		currentAnimation = listAnimations.get(indexAnimationToPlay);
		// Start and end are set on every play because one animation serves both directions.
		currentAnimation.setStartEndPositions(listPointsOfView.get(currentPointOfView), 
				listPointsOfView.get(nextPointOfView));
		currentAnimation.play();
		isAlreadyPlaying = true;
		// Kept so that a reversal can copy this move's interpolator and duration.
		refOriginalAnimation = currentAnimation;
		originalDirection = direction;
		actualDirection = originalDirection;
	}

	/**
	 * This method is used when a new path animation is called before the end
	 * of the current animation. If it's a new call in the same direction
	 * than the original one, then we simply count the number of movements in 
	 * the same direction. Those movements will be processed when the method
	 * onAnimationEnd() will be called by the listener. 
	 * 
	 * If it's a new call in the opposite direction, than we must calculate
	 * a new animation on the fly.  
	 */ 
	private void updateTransitionBetweenPointsOfView(CameraPathDirection direction){
		// new call in the same direction than the original one, count the number of
		// movements in the same direction
		if (direction == actualDirection){
			// Presses in the current direction are queued, and onAnimationEnd replays one per
			// finished move.
			countMvtInSameDirection ++;
		// if a new direction is asked, we must stop the current animation and
		// build a new one with the same parameters for the new target destination
		} else{
			// A reversal discards any queued presses.
			countMvtInSameDirection = 0;
			actualDirection = direction;
			currentAnimation.reset();
			int toPoint;
			// Switching back to the original direction heads for nextPointOfView again. Otherwise
			// the camera returns to currentPointOfView, which has not been updated yet.
			if (actualDirection == originalDirection){
				toPoint = nextPointOfView;
			} else {
				toPoint = currentPointOfView;
			}
			// Starting from the camera's mid-move position means the reversal has no jump.
			animOnTheFly.setStartEndPositions(camera.getPosition().clone(), listPointsOfView.get(toPoint));
			animOnTheFly.setInterpolator(refOriginalAnimation.getInterpolator());
			// The full original duration is reused. For example, a 1000 ms move reversed at 30%
			// takes 1000 ms to cover that 30%.
			animOnTheFly.setDuration(refOriginalAnimation.getDuration());
			currentAnimation = animOnTheFly;
			currentAnimation.play();
		}
	}
}
