/*
 * Runs a 3D live-wallpaper clock scene on top of the base renderer. Each settings pass rebuilds
 * the clock, its background and, under the winter theme, a winter add-on, using geometry cached in
 * the ObjectManager singleton; it then reconfigures tilt parallax and user events and sets the
 * day/night light mode. Each frame passes the shared Time to the clock, animates it, and tilts
 * both the clock and the add-on from device pitch and roll before the base class draws. Time,
 * light-sensor and touch events come back through the UserEventListener callbacks and switch or
 * toggle the clock's light depending on the light-mode preference. onDrawFrame uses clock without
 * a null check, and only the loaders reached from onSettingsChanged assign it, so a settings pass
 * such as the one in initScene must run before the first frame.
 */
package com.zalravia.livewallpaper.retrolondonclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.text.format.Time;
import android.view.MotionEvent;

import com.zalravia.livewallpaper.retrolondonclock.addons.AddonsHelper;
import com.zalravia.livewallpaper.retrolondonclock.clock.AddOnWinter;
import com.zalravia.livewallpaper.retrolondonclock.clock.BaseClock3D;
import com.zalravia.livewallpaper.retrolondonclock.clock.BougieFlamme3D;
import com.zalravia.livewallpaper.retrolondonclock.clock.ClockBackground3D;
import com.zalravia.livewallpaper.retrolondonclock.clock.ClockBackgroundFilterSimpleMaterial;
import com.zalravia.livewallpaper.retrolondonclock.clock.ClockFluorescentNormalMapMaterial;
import com.zalravia.livewallpaper.retrolondonclock.clock.ClockRetroLondon01;
import com.zalravia.livewallpaper.retrolondonclock.clock.Flocon3D;
import com.zalravia.livewallpaper.retrolondonclock.clock.GlowStar3D;
import com.zalravia.livewallpaper.retrolondonclock.clock.LightedObjectList;
import com.zalravia.livewallpaper.retrolondonclock.clock.PointLightFlickering;
import com.zalravia.livewallpaper.retrolondonclock.clock.ScreenManager;
import com.zalravia.livewallpaper.retrolondonclock.clock.SimpleFlameTextureMaterial;
import com.zalravia.livewallpaper.retrolondonclock.clock.SimpleFloconsMaterial;
import com.zalravia.livewallpaper.retrolondonclock.clock.SimpleGlowStarMaterial;
import com.zalravia.livewallpaper.retrolondonclock.recorder.CameraSimpleRecorder;
import com.zalravia.livewallpaper.retrolondonclock.userevents.UserEvent;
import com.zalravia.livewallpaper.retrolondonclock.userevents.UserEventListener;
import com.zalravia.livewallpaper.retrolondonclock.userevents.UserEventManager;
import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.graphics.MatrixColor5x5Factory;
import com.zalravia.papaya3D.lights.PointLight;
import com.zalravia.papaya3D.materials.GouraudMaterial;
import com.zalravia.papaya3D.materials.MaterialFactory;
import com.zalravia.papaya3D.materials.PhongMaterial;
import com.zalravia.papaya3D.materials.textures.TextureFactory;
import com.zalravia.papaya3D.math.Vector3;
import com.zalravia.papaya3D.parser.obj.ObjGeometryParserAbstract;
import com.zalravia.papaya3D.parser.obj.ObjGeometryParserSimple;
import com.zalravia.papaya3D.renderer.PapayaRenderer;
import com.zalravia.papaya3D.sensors.GravityParallax;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Receives scene callbacks from the base renderer. As the UserEventListener attached to its own
 * UserEventManager, it also receives the time, light-sensor and touch callbacks that drive the
 * clock's light mode.
 */
public class RendererLWP extends PapayaRenderer implements UserEventListener
{
	public final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	/**
	 * Created once in the constructor and handed to the clock on every frame; this class never
	 * calls a setter on it afterwards.
	 */
	private Time today;
	
	/**
	 * Shared settings singleton read on nearly every path here: frame rate, sensor tuning, light
	 * mode, theme and which winter parts to build. onSurfaceDestroyed clears it.
	 */
	private PreferenceManager prefs;
	/**
	 * Turns touches, the light sensor and the day/night time descriptors into UserEvent callbacks
	 * on this renderer. onDrawFrame polls it once per frame and onVisibilityChanged registers its
	 * light sensor.
	 */
	private UserEventManager mUserEventManager;
	/**
	 * Tilt source for the parallax effect. Each settings pass reconfigures it, and its sensor
	 * listeners follow the wallpaper's visibility.
	 */
	private GravityParallax gp;
	/**
	 * Two-slot output buffer that getRollAndPitch refills every frame. Slot 0 is flipped by the
	 * pitch-reverse setting and slot 1 by the roll-reverse setting.
	 */
	private float[] vectorPitchRoll = new float[2];

	/**
	 * Scene camera taken in initScene. Each clock loader moves it to (0, 0, 15), looking at the
	 * origin, and hands it to the background, the snowflakes and the winter add-on.
	 */
	private Camera camera;
	/**
	 * Replaced by a new instance on every settings pass. onDrawFrame and onSettingsChanged use it
	 * without a null check; only setLightMode and toggleLightMode guard against null.
	 */
	private BaseClock3D clock;
	private final boolean MODE_CAPTURE = false; // Est-ce qu'on mode capture ou pas !!!
	private CameraSimpleRecorder camRecorder;	
	
	/**
	 * Exists only while the winter theme is selected. Each load clears it and sets it to null
	 * before checking the theme, so every use elsewhere sits behind a null check.
	 */
	private AddOnWinter addOnWinter;
	
	public RendererLWP( Context context ){

		super( context );
		// Passes false to the base renderer's complete-destruction setting before any scene
		// exists; onSceneBeingDestroyed does nothing here either way.
		setSceneCompleteDestructionEnabled( false );

		// Shared singleton; the frame rate is pushed to the base renderer at once, so it applies
		// before the scene is first built.
		prefs = PreferenceManager.getInstance();
		//On passe tout de suite le FPS défini par l'instance globale dans le renderer 3D
		setFrameRate(prefs.fps);
		
		// Initialise les valeurs des addons
		AddonsHelper.initializeAddonsValues(context);
		
		// GRAVITY PARALLAX
		gp = new GravityParallax(context);
		
		// No listener is set here. onSettingsChanged attaches this renderer once the thresholds
		// and time descriptors are configured.
		mUserEventManager = new UserEventManager(context);
		// Uses the time zone current at construction; nothing in this class rebuilds the object or
		// changes its time zone later.
		today = new Time(Time.getCurrentTimezone());
	}

	//-------------------------------------------------------------
	// RENDERER CALL BACKS
	// SURFACE SPECIFIC (GL SURFACE / GL CONTEXT)
	//-------------------------------------------------------------
	@Override
	public void onSurfaceCreated( GL10 context, EGLConfig config ){
		
		// Only delegates to the base renderer; no scene object is built here.
		super.onSurfaceCreated( context, config );
	}
	
	@Override
	public void onSurfaceDestroyed(){

		// Empties the object cache, then the preferences, before the base class tears the surface
		// down. The next settings pass therefore finds an empty ObjectManager and has to obtain
		// every geometry again.
		ObjectManager.getInstance().clear();
		prefs.clear();
		// Base teardown comes last, after this class has emptied its shared state.
		super.onSurfaceDestroyed();
		
	}

	@Override
	public void onSurfaceChanged( GL10 context, int width, int height ){
		
		// The base class handles the new size first; only then are the screen metrics and the
		// winter add-on updated.
		super.onSurfaceChanged( context, width, height );
		
		// Records the new width and height in ScreenManager before the add-on is notified.
		ScreenManager.initializeFromSurface(width, height);
		// The add-on may be absent: it exists only under the winter theme and only after a load
		// has run.
		if(addOnWinter != null)
			addOnWinter.notifySurfaceChanged(camera);
	}
	
	
	//-------------------------------------------------------------
	// SCENE SPECIFIC !!!
	//--------------------------------------------------------------
	@Override
	public void initScene(){
		
		//--Récupère la caméra
		camera = getCurrentCamera();
		
		// Opaque black clear colour for the whole scene.
		getCurrentScene().setBackgroundColor(0.f, 0.f, 0.f, 1.f);
		
		// Builds the whole scene through the normal settings path. Passing false keeps the cached
		// objects and only resets their reference counts instead of clearing them.
		onSettingsChanged(false);
	}

	@Override
	public void onDrawFrame( GL10 glUnused ){
		
		// The time is set before animate, so this frame's animation starts from it; the tilt is
		// applied afterwards.
		clock.setTime(today);
		
		clock.animate();
		
		// Fills slot 0 with pitch and slot 1 with roll, matching how the two reverse settings
		// below use them.
		gp.getRollAndPitch(vectorPitchRoll);
		
		if (prefs.sensorReverseRollRotation) 		
			vectorPitchRoll[1] = -vectorPitchRoll[1];
		
		// Pitch drives the X rotation with its sign flipped, and roll drives Y. For example, pitch
		// 10 and roll -5 with only roll reversal on become (-10, 5, 0) for both the clock and the
		// winter decor.
		if (prefs.sensorReversePitchRotation)
			vectorPitchRoll[0] = -vectorPitchRoll[0];

		// Angle X . Angle Y . Angle Z
		clock.setRotation(-vectorPitchRoll[0] - 0.0f, vectorPitchRoll[1], 0 );
		
		// DIFFERENTS COMPOSANTS DU PACK HIVER
		if(addOnWinter != null){
			// Advances the add-on by the frame's delta time from globalAppData, not by a fixed
			// step.
			addOnWinter.animate(globalAppData.getDeltaTime());
			// Uses the same X and Y angles as the clock, so the winter decor tilts together with
			// it.
			addOnWinter.updateRotation(-vectorPitchRoll[0] - 0.f, vectorPitchRoll[1], 0);
		}
		// Polled every frame before the base draw. Any callback it fires synchronously changes the
		// clock's light before this frame is rendered.
		mUserEventManager.updateEvents();
		
		// The base class renders the scene last, after all of this frame's updates.
		super.onDrawFrame( glUnused );
	}
	
	@Override
	public void onTouchEvent(MotionEvent event){
		
		// Touches are only forwarded; any reaction comes back through OnUserTouchEvent.
		mUserEventManager.onTouchEvent(event);
		
	}
	/**
	 * Empty: cached geometry is handled in onSurfaceDestroyed and onSettingsChanged instead.
	 */
	@Override
	public void onSceneBeingDestroyed( boolean completeDestruction ){
		
	}
	
	/**
	 * Rebuilds the scene and reapplies every setting; initScene also calls it with false. Order
	 * matters: cache handling, clock load, parallax and event setup, light mode, scale, and
	 * finally removal of unreferenced cached objects.
	 */
	@Override
	public void onSettingsChanged(boolean openGLContextRecreated ){
		
		// Detaches this renderer first, so no event callback reaches it while the clock is
		// replaced and thresholds change; it is reattached further down.
		mUserEventManager.setUserListener(null);
		
		ObjectManager objectManager = ObjectManager.getInstance();
		// A recreated GL context empties the cache completely. Otherwise only the reference counts
		// restart, the loaders below fetch what the current settings need, and removeUnusedObjects
		// runs at the very end; that order has to be kept.
		if(openGLContextRecreated){
			objectManager.clear();
		} else {
			objectManager.resetCountReferences();
		}
			
		// The frame rate may have changed. The same value feeds the parallax decay, the clock, and
		// the flame, flicker and snowflake timings in the loaders.
		setFrameRate(prefs.fps);
		
		// On recharge l'horloge à partir des géométries sérialisées
		loadClockFromSER();
		
		// GRAVITY PARALLAX SETUP!!!
		gp.setFilterType(prefs.sensorFilterType);
		gp.setFilterCoefficient(prefs.sensorFilterCoefficient);
		// Decay speed is given together with fps, so it depends on the frame rate set above being
		// current.
		gp.setDecaySpeed(prefs.sensorDecaySpeed, prefs.fps);
		gp.setUseMovingThreshold(prefs.sensorUseMovingThreshold);
		// The moving-threshold switch and its value are applied together; the value matters only
		// when the switch is on.
		gp.setMovingThreshold(prefs.sensorMovingThreshold);
		gp.setSensibility(prefs.sensorSensibility);
		
		// Angles de blocage maximum : 45° dans un sens ou dans l'autre, 60° pour la hauteur
		gp.setClipAngles(45, 60);
		
		//=== LES MISES À JOUR DE L'ÉVENEMENT LUMIÈRE
		mUserEventManager.setLightThreshold(prefs.lightThreshold);
		// Light-sensor tuning is set before the listener is reattached and before
		// updateSensorLightEvent can run in the switch below.
		mUserEventManager.setLightSensorSensibility(prefs.lightSensibility);
		
		// MISES À JOURS DES TIMEDESCRIPTOR!!!!!!!
		mUserEventManager.getTimeDescriptorDay().setTimeAsInt(prefs.timeDayStart);
		// The day descriptor takes timeDayStart and the night descriptor takes timeDayEnd, so in
		// time mode the end of the day is the start of the night.
		mUserEventManager.getTimeDescriptorNight().setTimeAsInt(prefs.timeDayEnd );

		// Reattached only after every threshold and descriptor is in place.
		mUserEventManager.setUserListener(this);
	
		// Clocks without a night mode skip the mode switch entirely and are forced lit.
		if( clock.getHasNightMode() ){
		
			// lightModeChange is used throughout this class as 0 for manual, 1 for time-based and
			// 2 for light-sensor control.
			switch(prefs.lightModeChange){
					// The loader has just built the new clock lit. If the mode was already manual
					// and it was night, one toggle returns the clock to night; switching into
					// manual from another mode leaves it lit.
					case 0:// MANUEL
						// si on était déjà en mode manuel et qu'il faisait nuit, on bascule le mode lumière
						if((prefs.pPreviousLightMode == prefs.lightModeChange) && prefs.pPreviousIsNight){
							toggleLightMode();
						}
					break;
					case 1:// AUTO Temps
						// Asks the manager to evaluate the time-based light event again using the
						// descriptors just set.
						mUserEventManager.updateTimeLightEvent();
						
					break;
					case 2:// AUTO Sensor
						// Same for the light sensor, using the threshold and sensibility set
						// above.
						mUserEventManager.updateSensorLightEvent();
					break;
					// Any other value leaves the clock lit, as the loader left it.
					default:
						
					break;
			}			
		} else{
			// PAS DE NIVEAU JOUR NUIT => LUMIÈRE ALLUMÉE !!!!
			clock.setLightMode(true, true);
		}		
		
		// Mise à jour du FPS et du zoom
		clock.setFPS(prefs.fps);
		// The same clockScale value is passed to the winter add-on just below, so the clock and
		// the decor stay in step.
		clock.setScale(prefs.clockScale);
		
		//DANS LE CAS DE PACK WINTER : MISE À JOUR DU SETTINGS SLIDER
		if(addOnWinter != null)
			addOnWinter.updateFromSettings(prefs.clockScale);
		
		// Runs last, after the loaders have fetched every object the new settings need, so only
		// objects still unreferenced since the reset above are removed.
		objectManager.removeUnusedObjects();
	}

	@Override
	public void onVisibilityChanged(boolean visible){

		// The base class is informed before any sensor is registered or released.
		super.onVisibilityChanged(visible);
		
		if(visible){
			// Parallax sensors are registered only when the device has them and the user enabled
			// them, using the chosen mode and rate.
			if( gp.areAvailableSensors() && prefs.useSensor){
				gp.setMode( prefs.sensorMode );
				gp.registerSensorListeners(prefs.sensorRate);
			}
			if(prefs.lightModeChange == 2){//SPECIAL SENSOR
				// The light sensor is used only in mode 2, at the platform's normal delay.
				mUserEventManager.registerSensorListeners(SensorManager.SENSOR_DELAY_NORMAL);
			}
			
		}else{
			if(gp.areAvailableSensors() && prefs.useSensor){ //On ne désenregistre que si on l'a fait au départ !
				gp.unregisterSensorListeners();
			}
			if(prefs.lightModeChange == 2){//SPECIAL SENSOR
				// Mirrors the mode-2 registration above.
				mUserEventManager.unregisterSensorListeners();
			}
		}
	}
	

	@Override
	public void OnUserTimeEvent(UserEvent event) {
		
		// Event value 0 switches the light on and 1 switches it off, but only in time mode (1) and
		// only for clocks with a night mode. Any other value matches no case and is ignored.
		switch(event.values()[0]){
			case 0 :
				if(prefs.lightModeChange == 1){ // Si Automatique est positionné
					if(clock.getHasNightMode()) 
						setLightMode(true);
				}
				
				break;
			case 1 :
				if(prefs.lightModeChange == 1){ //Si Automatique est positionné
					if(clock.getHasNightMode()) 
						setLightMode(false);
				}
				break;
		}
	}



	@Override
	public void OnUserLightSensorEvent(UserEvent event) {
		
		// 0 switches the light on; any other value switches it off. No light-mode or night-mode
		// check is made here; in this class the light sensor is registered and re-evaluated only
		// in mode 2.
		if(event.values()[0] == 0)
			setLightMode(true);
		else{
			setLightMode(false);
		}
	}



	@Override
	public void OnUserTouchEvent(UserEvent event) {
		
		// Read on each touch event, so the add-on state is current without waiting for a settings
		// pass.
		SharedPreferences sp = globalAppData.getApplicationContext().
				getSharedPreferences("RETRO_LONDON_CLOCK_PREFERENCES",Context.MODE_PRIVATE);
		
		// Touch toggling needs either the night add-on or the all-in-one add-on; without one of
		// them, touches never change the light.
		if(AddonsHelper.hasAddonNight(sp) || AddonsHelper.hasAddonAllInOne(sp)){
			
			// Le type d'event touch doit correspondre au mode touch choisi dans les préférences
			switch(event.values()[0]){
			// All four cases follow one rule: in manual mode, toggle when the event kind equals
			// lightModeTouchChange. For example, with the setting at 2, an event of kind 1 does
			// nothing and an event of kind 2 toggles; kinds outside 0 to 3 match no case.
			case 0:
				if(prefs.lightModeChange == 0){ // 0 : MANUEL
					if(prefs.lightModeTouchChange == 0){
						if(clock.getHasNightMode()) toggleLightMode();
					}
				}
				break;
			case 1:
				if(prefs.lightModeChange == 0){ // 0 : MANUEL
					if(prefs.lightModeTouchChange == 1){
						if(clock.getHasNightMode()) toggleLightMode();
					}
				}
				break;
			
			case 2:
				if(prefs.lightModeChange == 0){ // 0 : MANUEL
					if(prefs.lightModeTouchChange == 2){
						if(clock.getHasNightMode()) toggleLightMode();
					}
				}
				break;
			case 3:
				if(prefs.lightModeChange == 0){ // 0 : MANUEL
					if(prefs.lightModeTouchChange == 3){
						if(clock.getHasNightMode()) toggleLightMode();
					}
				}
					break;
			}
		}
	}
	
	// *** ALLUMER OU ÉTEINDRE LA LUMIERE
	private void setLightMode(boolean lightMode){
		// The null guard covers events that arrive before the first clock load. Events pass false
		// as the second flag, whereas the loaders and the no-night-mode path pass true.
		if(clock != null)
			clock.setLightMode(lightMode, false);
		
	}
	private void toggleLightMode(){
		// Guarded like setLightMode against events that arrive before the first load.
		if(clock != null){
			clock.toggleLightMode();
		}
	}

	//**************************************************************//
	//	CREATION DES HORLOGES EN PARSANT LES .OBJ
	//**************************************************************//
	/**
	 * Permet d'importer les .obj utilisés pour recréer l'horloge.
	 */
	private void loadClockFromOBJ(){
	
		
		// Camera sits 15 units out on Z, looking at the origin where the clock is built; the
		// serialized loader uses the same placement.
		camera.setPosition( 0, 0, 15 );
		camera.setLookAt(0,0,0);
		
				// One group holds the clock and its background and, under the winter theme, the
				// add-on and snowflakes. The group is added to the scene as a single child.
				BaseObject3D objectGroup = new BaseObject3D();
				clock = new ClockRetroLondon01(true);
			
				objectGroup.addChild(clock);
			// init runs after the clock is attached to the group but before any part is set on it.
			clock.init();
			
			//Outer Body
			ObjGeometryParserAbstract parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_outer_obj,
																			BaseObject3D.class, true, "clock_retrolondon_01_outer" );
			BaseObject3D object = parser.getObject();
			// The outer body gets the normal-map material, with three textures added in slots 0, 1
			// and 3.
			object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_outer"
					, ClockFluorescentNormalMapMaterial.class));
			
			((ClockRetroLondon01)clock).setOuterBody(object);
			//Texturing ClockFluorescentNormalMapMaterial MATERIAL ET IMAGES
			((ClockFluorescentNormalMapMaterial)object.getMaterial()).addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_retrowallclock_london_01), 0 ); //ds param, le TextureResId id
			((ClockFluorescentNormalMapMaterial)object.getMaterial()).addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_retrowallclock_london_01_bump), 1 ); //ds param, le TextureResId id
			((ClockFluorescentNormalMapMaterial)object.getMaterial()).addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_retrowallclock_london_01_alpha), 3 ); //ds param, le TextureResId id
			
			//Handle Hours
			parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_handle_hours_obj,
					BaseObject3D.class, true, "clock_retrolondon_01_hours" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_hours", PhongMaterial.class));
			// Hands use a Phong material in single-colour mode instead of a texture.
			object.getMaterial().setUseSingleColor(true);
			((ClockRetroLondon01)clock).setHandleHours(object);
			
			//Handle Minutes
			parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_handle_minutes_obj,
					BaseObject3D.class, true, "clock_retrolondon_01_minutes" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_minutes", PhongMaterial.class));
			object.getMaterial().setUseSingleColor(true);
			((ClockRetroLondon01)clock).setHandleMinutes(object);
			
			//Handle Seconds
			if(prefs.clock_show_seconds){
				// The seconds hand is parsed and attached only when the setting shows it;
				// otherwise the clock has no seconds part.
				parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_handle_seconds_obj,
						BaseObject3D.class, true, "clock_retrolondon_01_seconds" );
				object = parser.getObject();
				object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_seconds", PhongMaterial.class));
				object.getMaterial().setUseSingleColor(true);
				((ClockRetroLondon01)clock).setHandleSeconds(object);
			}
			
			//Pivot
			parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_pivot_obj,
					BaseObject3D.class, true, "clock_retrolondon_01_pivot" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_pivot", GouraudMaterial.class));
			object.getMaterial().setUseSingleColor(true);
			// The pivot is drawn in a single flat colour, black.
			object.setColor(new Vector3(0, 0, 0));
			((ClockRetroLondon01)clock).setHandlePivot(object);
			
			// BACKGROUND
			object = new ClockBackground3D(camera, "clock_retrolondon_01_background",-26);
			// The background is created here with -26 as its third argument, where the serialized
			// loader passes -20.
			object.setMaterial(MaterialFactory.createMaterial("clock_retrolondon_01_mat_background", ClockBackgroundFilterSimpleMaterial.class));
			
			// White single colour only when neither day nor night has a texture. If either one has
			// a texture, the theme picks which texture is used.
			if( !prefs.clock_background_day_has_texture && !prefs.clock_background_night_has_texture){
				object.setColor(new Vector3(1, 1, 1)); // Blanc
				object.getMaterial().setUseSingleColor(true);			
			} else {
				// The winter theme uses the winter background and also loads the winter pack below.
				if(prefs.clockTheme == PreferenceManager.THEME_WINTER){
					// CAS WINTER !!
					object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.londre_hiver_512x512), 0 ); //ds param, le TextureResId id
				} else {
					// Any theme other than winter uses the default background texture.
					object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_background_01_retrolondon_01), 0 ); //ds param, le TextureResId id
				}
			}
							
			//Matrice couleur
			((ClockBackground3D)object).setColorMatrixModifier(MatrixColor5x5Factory.ParameterizableColorMutable());
			
			// The background goes into the same group and is also registered with the clock.
			objectGroup.addChild(object);
			clock.setBackGround(object);		
			
			// The group joins the scene before the winter pack adds its own children to it.
			addChild(objectGroup);
			
			//INITIALISATION de la couleur
			clock.setLightMode(true, true);
		
				// The previous add-on is cleared and dropped before the theme check, so a
				// non-winter theme ends with addOnWinter set to null.
				if(addOnWinter != null){
					addOnWinter.clear();
				}
				addOnWinter = null;
				// The winter pack receives the group because the snowflakes and the add-on itself
				// are attached to the group, not to the clock.
				if(prefs.clockTheme == PreferenceManager.THEME_WINTER){//=== LOADING ADD ON PACK WINTER
					loadAddOnPackWinterFromOBJ(objectGroup);
				}
	}

	/**
	 * Charge les éléments constitutifs du pack Winter (décors + flocons de neige).
	 * Il prend en paramètre le groupe 3D basique contenant l'horloge pour l'ajout et la gestion des effets du pack.
	 * @param objectGroup groupe 3D contenant l'horloge
	 */
	private void loadAddOnPackWinterFromOBJ(BaseObject3D objectGroup) {
		ObjGeometryParserAbstract parser = null;
		BaseObject3D object = null;
	
		// The add-on is built around the clock; its clockContainer and its two lantern containers
		// receive the parts below.
		addOnWinter = new AddOnWinter(clock);
	
		// *** LIGHTS HIVERS 3D GLOBAL EFFECT
		PointLight lightPackWinterClockElements = new PointLight();
		// Global light for the clock and top decor at (-1, 5, 20); it is attached to
		// clockContainer at the very end.
		lightPackWinterClockElements.setPosition(-1, 5, 20);
		lightPackWinterClockElements.setPower(prefs.globalAddOnWinterLightPower);
	
		PointLight lightPackWinterOtherElements = new PointLight();
		lightPackWinterOtherElements.setPosition(-1, 15, 20);
		// The decor light sits 10 units higher and is 2.7 times stronger; for example, a power of
		// 0.5 gives 1.35. This single instance is later added to both lantern containers.
		lightPackWinterOtherElements.setPower(prefs.globalAddOnWinterLightPower * 2.7f); // On éclaire un peu plus les éléments de décors du background
	
	
		//*** BASIC PARAMS LIGHTS LAMPADAIRES ***//
		// *** LIGHT LAMPADAIRE GAUCHE***
		addOnWinter.lightLampadaireGauche= new PointLightFlickering();
		// The left lamp light flickers between the configured max and min power, with timing from
		// fps and a duration. It is created and configured even when the left lamp is hidden.
		addOnWinter.lightLampadaireGauche.setPowerRange(prefs.lightLampadaireGauchePowerMax,
				prefs.lightLampadaireGauchePowerMin); // réglage de la force
		addOnWinter.lightLampadaireGauche.setAnimationProperties(prefs.fps,
				prefs.lightLampadaireGaucheAnimDuration);
	
		addOnWinter.lightLampadaireGauche.setColor(prefs.getlightLampadaireGaucheColor()); // Couleur de la lumière
	
		// Left lamp light at (-1, 13, 5); the right one sits at (3, 14, 6).
		addOnWinter.lightLampadaireGauche.setPosition(-1, 13, 5);
		// Switch state and relative power come from the settings and are applied after the power
		// range.
		addOnWinter.lightLampadaireGauche.setSwitchOn(prefs.lampadaireGaucheLightActive);
		addOnWinter.lightLampadaireGauche.setRelativePower(prefs.lightLampadaireGaucheLuminance);
		
		
		// *** LIGHT LAMPADAIRE DROITE***
		addOnWinter.lightLampadaireDroite = new PointLightFlickering();
		addOnWinter.lightLampadaireDroite.setPowerRange(prefs.lightLampadaireDroitePowerMax,
				prefs.lightLampadaireDroitePowerMin); // réglage de la force
		addOnWinter.lightLampadaireDroite.setAnimationProperties(prefs.fps,
				prefs.lightLampadaireDroiteAnimDuration);
	
		addOnWinter.lightLampadaireDroite.setColor(prefs.getlightLampadaireDroiteColor());
		
		addOnWinter.lightLampadaireDroite.setPosition(3, 14, 6);
		addOnWinter.lightLampadaireDroite.setSwitchOn(prefs.lampadaireDroiteLightActive);
		addOnWinter.lightLampadaireDroite.setRelativePower(prefs.lightLampadaireDroiteLuminance);

		//Prise en charge des décors
		LightedObjectList eclaireParLampadaireGauche= new LightedObjectList();
		LightedObjectList eclaireParLampadaireDroite= new LightedObjectList();
		
		//****************//
		//	CONTOUR HAUT
		//	**************
		// CONTOUR NEIGE HAUT 1;
		parser = new ObjGeometryParserSimple(R.raw.contour_neige_1_obj,
				BaseObject3D.class, true, "contour_neige_1");
		object = parser.getObject();
		object.setMaterial( MaterialFactory.createMaterial("mat_contour_neige_1", GouraudMaterial.class));		
		object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.neige), 0 ); //ds param, le TextureResId id			
		// The snow contour is flattened to 0.6 along Z; the second contour gets the same scale.
		object.setScale(1, 1, 0.6f);
		addOnWinter.clockContainer.addChild(object);
		eclaireParLampadaireGauche.addObject(object);
		eclaireParLampadaireDroite.addObject(object);
		
		// CONTOUR NEIGE HAUT 2;
		parser = new ObjGeometryParserSimple(R.raw.contour_neige_2_obj,
				BaseObject3D.class, true, "contour_neige_2");
		object = parser.getObject();
		object.setMaterial( MaterialFactory.createMaterial("mat_contour_neige_2", GouraudMaterial.class));		
		object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.neige), 0 ); //ds param, le TextureResId id			
		object.setScale(1, 1, 0.6f);
		addOnWinter.clockContainer.addChild(object);
		eclaireParLampadaireGauche.addObject(object);
		eclaireParLampadaireDroite.addObject(object);
		
		//*********************//
		//	STALACTITES HAUT
		//*******************
		parser = new ObjGeometryParserSimple(R.raw.stalactites_1_obj,
				BaseObject3D.class, true, "stalactites_1");
		object = parser.getObject();
		object.setMaterial( MaterialFactory.createMaterial("mat_stalactites", GouraudMaterial.class));		
		object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.stalactites), 0 ); //ds param, le TextureResId id			
		addOnWinter.clockContainer.addChild(object);
		object.getMaterial().setAlphaMaskingEnabled(true);
		// The top stalactites use alpha masking with a 0.75 threshold; the lamp stalactites below
		// enable masking without setting a threshold.
		object.getMaterial().setAlphaMaskingThreshold(0.75f);
		eclaireParLampadaireGauche.addObject(object);
		eclaireParLampadaireDroite.addObject(object);
	
	
		//====================//
		//     	GAUCHE
		//	==================
		if(prefs.show_lampadaire_gauche){
		
			// LAMPADAIRE GAUCHE :
			// *****************
			parser = new ObjGeometryParserSimple(R.raw.lampadaire_corps_gauche_obj,
					BaseObject3D.class, true, "lampadaire_gauche_corps" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_corps", GouraudMaterial.class));
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_lanterne), 0 ); //ds param, le TextureResId id
			addOnWinter.lanterne_gauche_container.addChild(object);
			// All lamp parts are drawn double-sided.
			object.setDoubleSided(true);
			
			
			//LAMPADAIRE NEIGE GAUCHE
			//*****************
			parser = new ObjGeometryParserSimple(R.raw.lampadaire_neige_gauche_obj,
					BaseObject3D.class, true, "lampadaire_gauche_neige" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_neige", GouraudMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.neige), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_gauche_container.addChild(object);
			object.setDoubleSided(true);
			eclaireParLampadaireGauche.addObject(object);
						
			// LAMPADAIRE STALACTITES GAUCHE
			parser = new ObjGeometryParserSimple(R.raw.lampadaire_stalactite_gauche_obj,
					BaseObject3D.class, true, "lampadaire_gauche_stalactite" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_stalactite", GouraudMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.stalactites), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_gauche_container.addChild(object);
			object.setDoubleSided(true);
			object.getMaterial().setAlphaMaskingEnabled(true);
			eclaireParLampadaireGauche.addObject(object);
			
			// FLAMME DE LA BOUGIE
			parser = new ObjGeometryParserSimple(R.raw.lampadaire_flamme_gauche_obj,
					BougieFlamme3D.class, true, "lampadaire_gauche_flamme" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_flamme_gauche", SimpleFlameTextureMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.bougie_fire), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_gauche_container.addChild(object);
			// The flame is parsed as BougieFlamme3D, which is what makes this cast valid, and is
			// stored on the add-on.
			addOnWinter.lampadaire_gauche_flamme = (BougieFlamme3D)object;
			addOnWinter.lampadaire_gauche_flamme.setDoubleSided(true);
			
			// Both flames use the same frame-delay arguments: fps, 0.5 and 8.
			addOnWinter.lampadaire_gauche_flamme.setFrameDelay(prefs.fps, 0.5f, 8);
			// The skew value is 3.0 × duration × 0.25, which is 0.75 times the left lamp's
			// animation duration. A duration of 2 gives 1.5; 0.11 is passed as the last argument.
			addOnWinter.lampadaire_gauche_flamme.setSkewProperties(prefs.fps,3.0f*prefs.lightLampadaireGaucheAnimDuration * 0.25f, 0.11f);
			addOnWinter.lampadaire_gauche_flamme.setColorThreshold(0.35f);
			
			
			// The glow is built only when enabled. It is tied to the left lamp light with an
			// effect power of 1.5 and is drawn transparent while preserving the depth buffer.
			if(prefs.show_lampadaire_gauche_glow){
				parser = new ObjGeometryParserSimple(R.raw.lampadaire_glow_gauche_obj,GlowStar3D.class, true, "lampadaire_gauche_glow");
				addOnWinter.lampadaire_gauche_glow = ((GlowStar3D)parser.getObject());
				addOnWinter.lampadaire_gauche_glow.setMaterial(MaterialFactory.createMaterial("matlampadaire1_glow_gauche", SimpleGlowStarMaterial.class));
				addOnWinter.lampadaire_gauche_glow.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.glow_lanterne), 0 );
				addOnWinter.lanterne_gauche_container.addChild(addOnWinter.lampadaire_gauche_glow);
				addOnWinter.lampadaire_gauche_glow.setDoubleSided(true);
				addOnWinter.lampadaire_gauche_glow.setTransparentPreserveDepthBuffer(true);
				
				addOnWinter.lampadaire_gauche_glow.setLight(addOnWinter.lightLampadaireGauche);
				addOnWinter.lampadaire_gauche_glow.setPowerEffet(1.5f);
			}
	
			
			// *** LIGHTS HIVERS 3D: SECOND CÔTE
			addOnWinter.lanterne_gauche_container.addLight(lightPackWinterOtherElements);
			// The left lamp light is bound to its object list with true; the shared decor light
			// was added to the left container just before.
			eclaireParLampadaireGauche.addLight(addOnWinter.lightLampadaireGauche, true);
		}
		
		//====================//
		//     	DROITE
		//	==================
		if(prefs.show_lampadaire_droite){
				
			// The right side mirrors the left block, using its own resources, light, object list
			// and preferences.
			parser = new ObjGeometryParserSimple(R.raw.lampadaire_corps_droite_obj,
					BaseObject3D.class, true, "lampadaire_droite_corps" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_corps", GouraudMaterial.class));
			
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_lanterne), 0 ); //ds param, le TextureResId id
			addOnWinter.lanterne_droite_container.addChild(object);
			object.setDoubleSided(true);
			
			
			//LAMPADAIRE NEIGE DROITE
			//*****************
			parser = new ObjGeometryParserSimple(R.raw.lampadaire_neige_droite_obj,
					BaseObject3D.class, true, "lampadaire_droite_neige" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_neige", GouraudMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.neige), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_droite_container.addChild(object);
			object.setDoubleSided(true);
			eclaireParLampadaireDroite.addObject(object);
					
			// LAMPADAIRE STALACTITES DROITE
			parser = new ObjGeometryParserSimple(R.raw.lampadaire_stalactite_droite_obj,
					BaseObject3D.class, true, "lampadaire_droite_stalactite" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_stalactite", GouraudMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.stalactites), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_droite_container.addChild(object);	
			object.setDoubleSided(true);
			object.getMaterial().setAlphaMaskingEnabled(true);
			eclaireParLampadaireDroite.addObject(object);
			
			// FLAMME DE LA BOUGIE DROITE
			parser = new ObjGeometryParserSimple(R.raw.lampadaire_flamme_droite_obj,
					BougieFlamme3D.class, true, "lampadaire_droite_flamme" );
			object = parser.getObject();
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_flamme_droite", SimpleFlameTextureMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.bougie_fire), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_droite_container.addChild(object);
			addOnWinter.lampadaire_droite_flamme = (BougieFlamme3D)object;
			addOnWinter.lampadaire_droite_flamme.setDoubleSided(true);
			
			addOnWinter.lampadaire_droite_flamme.setFrameDelay(prefs.fps, 0.5f, 8);
			addOnWinter.lampadaire_droite_flamme.setSkewProperties(prefs.fps,3.0f*prefs.lightLampadaireDroiteAnimDuration * 0.25f, 0.11f);
			addOnWinter.lampadaire_droite_flamme.setColorThreshold(0.35f);
			
			if(prefs.show_lampadaire_droite_glow){
				
				parser = new ObjGeometryParserSimple(R.raw.lampadaire_glow_droite_obj,GlowStar3D.class, true, "lampadaire_droite_glow");
				addOnWinter.lampadaire_droite_glow = ((GlowStar3D)parser.getObject());
				addOnWinter.lampadaire_droite_glow.setMaterial(MaterialFactory.createMaterial("matlampadaire1_glow_droite", SimpleGlowStarMaterial.class));
				addOnWinter.lampadaire_droite_glow.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.glow_lanterne), 0 );
				addOnWinter.lanterne_droite_container.addChild(addOnWinter.lampadaire_droite_glow);
								
				addOnWinter.lampadaire_droite_glow.setDoubleSided(true);
				addOnWinter.lampadaire_droite_glow.setTransparentPreserveDepthBuffer(true);
				
				addOnWinter.lampadaire_droite_glow.setLight(addOnWinter.lightLampadaireDroite);
				addOnWinter.lampadaire_droite_glow.setPowerEffet(1.5f);
			}
	
			
			// *** LIGHTS HIVERS 3D: SECOND CÔTE
			addOnWinter.lanterne_droite_container.addLight(lightPackWinterOtherElements);
			eclaireParLampadaireDroite.addLight(addOnWinter.lightLampadaireDroite, true);
		}
		// FLOCONS DE NEIGE
		if(prefs.show_snowflakes){
			
			// The front snow layer is built with 5 as the third argument and the back layer with
			// -5. Both are attached to the group, not to clockContainer.
			addOnWinter.flocons1 = new Flocon3D(camera, "flocons_1",5);
			addOnWinter.flocons1.setMaterial(MaterialFactory.createMaterial("mat_flocons_1", SimpleFloconsMaterial.class));
			addOnWinter.flocons1.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(prefs.snowflakes_TextureId), 0 );
			objectGroup.addChild(addOnWinter.flocons1);
			
			addOnWinter.flocons1.setFloconsDensity(prefs.snowflakes_Density);
			addOnWinter.flocons1.setFloconsTransparency(prefs.snowflakes_Transparency);
			addOnWinter.flocons1.setEffectDuration(prefs.fps, prefs.snowflakes_Duration);
			
			addOnWinter.flocons2 = new Flocon3D(camera, "flocons_2",-5);
			addOnWinter.flocons2.setMaterial(MaterialFactory.createMaterial("mat_flocons_2", SimpleFloconsMaterial.class));
			addOnWinter.flocons2.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(prefs.snowflakes_TextureId), 0 );
			objectGroup.addChild(addOnWinter.flocons2);
			
			// The second layer has twice the density and 1.2 times the duration of the first; a
			// density of 40 and a duration of 10 become 80 and 12.
			addOnWinter.flocons2.setFloconsDensity(prefs.snowflakes_Density * 2);
			addOnWinter.flocons2.setFloconsTransparency(prefs.snowflakes_Transparency);
			addOnWinter.flocons2.setEffectDuration(prefs.fps, prefs.snowflakes_Duration * 1.2f);
		}
		
		// Added after every part is already in clockContainer.
		addOnWinter.clockContainer.addLight(lightPackWinterClockElements); // AFFECTE TOUT PACK HIVER + HORLOGE !!!!
		// The surface is notified at build time too, since onSurfaceChanged may have run before
		// this add-on existed.
		addOnWinter.notifySurfaceChanged(camera);
		
		// The add-on joins the group last, after the clock, the background and the snowflakes.
		objectGroup.addChild(addOnWinter);

	}

	//**************************************************************//
	//	CREATION DES HORLOGES A PARTIR DES GEOMETRIES SERIALISEES
	//**************************************************************//
	/**
	 * Recrée l'horloge à partir des géométries sérialisées fournies par l'ObjectManager.
	 */
	private void loadClockFromSER(){

		// Same build as loadClockFromOBJ, except that each mesh comes from ObjectManager by class,
		// name and serialized raw resource instead of being parsed.
		ObjectManager oManager = ObjectManager.getInstance();
		
		camera.setPosition( 0, 0, 15 );
		camera.setLookAt(0,0,0);
		
		BaseObject3D background = null;
				
		BaseObject3D objectGroup = new BaseObject3D();
		clock = new ClockRetroLondon01(true);
		objectGroup.addChild(clock);
		clock.init();
		
		//Outer Body
		BaseObject3D object = oManager.getObjectFromName(BaseObject3D.class, "clock_retrolondon_01_outer", R.raw.geo_clock_retrolondon_01_outer_ser);
		object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_outer"
			, ClockFluorescentNormalMapMaterial.class));
		((ClockRetroLondon01)clock).setOuterBody(object);
		
		//Texturing ClockFluorescentNormalMapMaterial MATERIAL ET IMAGES
		((ClockFluorescentNormalMapMaterial)object.getMaterial()).addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_retrowallclock_london_01), 0 ); //ds param, le TextureResId id
		((ClockFluorescentNormalMapMaterial)object.getMaterial()).addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_retrowallclock_london_01_bump), 1 ); //ds param, le TextureResId id
		((ClockFluorescentNormalMapMaterial)object.getMaterial()).addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_retrowallclock_london_01_alpha), 3 ); //ds param, le TextureResId id
		
		
		//Handle Hours
		object = oManager.getObjectFromName(BaseObject3D.class, "clock_retrolondon_01_hours", R.raw.geo_clock_retrolondon_01_hours_ser);
		object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_hours", PhongMaterial.class));
		object.getMaterial().setUseSingleColor(true);
		((ClockRetroLondon01)clock).setHandleHours(object);
		
		//Handle Minutes
		object = oManager.getObjectFromName(BaseObject3D.class, "clock_retrolondon_01_minutes", R.raw.geo_clock_retrolondon_01_minutes_ser);
		object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_minutes", PhongMaterial.class));
		object.getMaterial().setUseSingleColor(true);
		((ClockRetroLondon01)clock).setHandleMinutes(object);
	
		//Handle Seconds
		if(prefs.clock_show_seconds){
			object = oManager.getObjectFromName(BaseObject3D.class, "clock_retrolondon_01_seconds", R.raw.geo_clock_retrolondon_01_seconds_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_seconds", PhongMaterial.class));
			object.getMaterial().setUseSingleColor(true);
			((ClockRetroLondon01)clock).setHandleSeconds(object);
		}
		
		//Pivot
		object = oManager.getObjectFromName(BaseObject3D.class, "clock_retrolondon_01_pivot", R.raw.geo_clock_retrolondon_01_pivot_ser);
		object.setMaterial( MaterialFactory.createMaterial("mat_clock_retrolondon_01_pivot", GouraudMaterial.class));
		object.getMaterial().setUseSingleColor(true);
		object.setColor(new Vector3(0, 0, 0));
		((ClockRetroLondon01)clock).setHandlePivot(object);

		// BACKGROUND (réutilisé depuis l'ObjectManager s'il existe déjà)
		background = oManager.getBackground("clock_retrolondon_01_background");
		if(background == null){
			background = new ClockBackground3D(camera, "clock_retrolondon_01_background",-20);
			oManager.addBackground(background);		
		}
		
		// A fresh material is set on every pass, even on a reused background, so the texture
		// choice below follows the current theme and settings.
		background.setMaterial(MaterialFactory.createMaterial("clock_retrolondon_01_mat_background", ClockBackgroundFilterSimpleMaterial.class));
		
		if( !prefs.clock_background_day_has_texture && !prefs.clock_background_night_has_texture){
			background.setColor(new Vector3(1, 1, 1)); // Blanc
			background.getMaterial().setUseSingleColor(true);			
		} else {
			
			if(prefs.clockTheme == PreferenceManager.THEME_WINTER){ // CAS WINTER !!
				background.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.londre_hiver_512x512), 0 ); //ds param, le TextureResId id
			} else {
				background.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_background_01_retrolondon_01), 0 ); //ds param, le TextureResId id
			}
		}
						
		//Matrice couleur
		((ClockBackground3D)background).setColorMatrixModifier(MatrixColor5x5Factory.ParameterizableColorMutable());
		
		objectGroup.addChild(background);
		clock.setBackGround(background);		
		
		addChild(objectGroup);
		
		//INITIALISATION de la couleur
		clock.setLightMode(true, true);
		
		// The previous add-on is cleared and set to null before the theme check, so a non-winter
		// theme ends without one.
		if(addOnWinter != null){
			addOnWinter.clear();
		}
		addOnWinter = null;
		// The winter pack receives the group, which also holds its snowflakes and the add-on
		// itself.
		if(prefs.clockTheme == PreferenceManager.THEME_WINTER){//=== LOADING ADD ON PACK WINTER
			loadAddOnPackWinterFromSER(objectGroup);
		}
		
	}

	/**
	 * Charge les éléments constitutifs du pack Winter (décors + flocons de neige)
	 * à partir des géométries sérialisées fournies par l'ObjectManager.
	 * Il prend en paramètre le groupe 3D basique contenant l'horloge pour l'ajout et la gestion des effets du pack.
	 * @param objectGroup groupe 3D contenant l'horloge
	 */
	private void loadAddOnPackWinterFromSER(BaseObject3D objectGroup) {
		// Mirrors loadAddOnPackWinterFromOBJ step for step, with meshes taken from ObjectManager;
		// the snowflakes are reused through their own store.
		ObjectManager oManager = ObjectManager.getInstance();
		
		BaseObject3D object = null;
	
		addOnWinter = new AddOnWinter(clock);
	
		// *** LIGHTS HIVERS 3D GLOBAL EFFECT
		PointLight lightPackWinterClockElements = new PointLight();
		lightPackWinterClockElements.setPosition(-1, 5, 20);
		lightPackWinterClockElements.setPower(prefs.globalAddOnWinterLightPower);
	
		PointLight lightPackWinterOtherElements = new PointLight();
		lightPackWinterOtherElements.setPosition(-1, 15, 20);
		lightPackWinterOtherElements.setPower(prefs.globalAddOnWinterLightPower * 2.7f); // On éclaire un peu plus les éléments de décors du background
	
		//*** BASIC PARAMS LIGHTS LAMPADAIRES ***//
		// *** LIGHT LAMPADAIRE GAUCHE***
		addOnWinter.lightLampadaireGauche= new PointLightFlickering();
		addOnWinter.lightLampadaireGauche.setPowerRange(prefs.lightLampadaireGauchePowerMax,
				prefs.lightLampadaireGauchePowerMin); // réglage de la force
		addOnWinter.lightLampadaireGauche.setAnimationProperties(prefs.fps,
				prefs.lightLampadaireGaucheAnimDuration);
	
		addOnWinter.lightLampadaireGauche.setColor(prefs.getlightLampadaireGaucheColor()); // Couleur de la lumière
	
		addOnWinter.lightLampadaireGauche.setPosition(-1, 13, 5);
		addOnWinter.lightLampadaireGauche.setSwitchOn(prefs.lampadaireGaucheLightActive);
		addOnWinter.lightLampadaireGauche.setRelativePower(prefs.lightLampadaireGaucheLuminance);
		
		// The lists are created next to their lights here, but they receive the same objects as in
		// the OBJ version.
		LightedObjectList eclaireParLampadaireGauche= new LightedObjectList();
		
		// *** LIGHT LAMPADAIRE DROITE***
		addOnWinter.lightLampadaireDroite = new PointLightFlickering();
		addOnWinter.lightLampadaireDroite.setPowerRange(prefs.lightLampadaireDroitePowerMax,
				prefs.lightLampadaireDroitePowerMin); // réglage de la force
		addOnWinter.lightLampadaireDroite.setAnimationProperties(prefs.fps,
				prefs.lightLampadaireDroiteAnimDuration);
	
		addOnWinter.lightLampadaireDroite.setColor(prefs.getlightLampadaireDroiteColor());
		
		addOnWinter.lightLampadaireDroite.setPosition(3, 14, 6);
		addOnWinter.lightLampadaireDroite.setSwitchOn(prefs.lampadaireDroiteLightActive);
		addOnWinter.lightLampadaireDroite.setRelativePower(prefs.lightLampadaireDroiteLuminance);
		
		LightedObjectList eclaireParLampadaireDroite= new LightedObjectList();
	
		//Prise en charge des décors
	
		//****************//
		//	CONTOUR HAUT
		//	**************
		// CONTOUR NEIGE HAUT 1;
		object = oManager.getObjectFromName(BaseObject3D.class, "contour_neige_1", R.raw.geo_contour_neige_1_ser);
		object.setMaterial( MaterialFactory.createMaterial("mat_contour_neige_1", GouraudMaterial.class));		
		object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.neige), 0 ); //ds param, le TextureResId id			
		object.setScale(1, 1, 0.6f);
		addOnWinter.clockContainer.addChild(object);
		eclaireParLampadaireGauche.addObject(object);
		eclaireParLampadaireDroite.addObject(object);
		
		// CONTOUR NEIGE HAUT 2;
		object = oManager.getObjectFromName(BaseObject3D.class, "contour_neige_2", R.raw.geo_contour_neige_2_ser);
		object.setMaterial( MaterialFactory.createMaterial("mat_contour_neige_2", GouraudMaterial.class));		
		object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.neige), 0 ); //ds param, le TextureResId id			
		object.setScale(1, 1, 0.6f);
		addOnWinter.clockContainer.addChild(object);
		eclaireParLampadaireGauche.addObject(object);
		eclaireParLampadaireDroite.addObject(object);
		
		//*********************//
		//	STALACTITES HAUT
		//*******************
		object = oManager.getObjectFromName(BaseObject3D.class, "stalactites_1", R.raw.geo_stalactites_1_ser);
		object.setMaterial( MaterialFactory.createMaterial("mat_stalactites", GouraudMaterial.class));		
		object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.stalactites), 0 ); //ds param, le TextureResId id			
		addOnWinter.clockContainer.addChild(object);
		object.getMaterial().setAlphaMaskingEnabled(true);
		object.getMaterial().setAlphaMaskingThreshold(0.75f);
		eclaireParLampadaireGauche.addObject(object);
		eclaireParLampadaireDroite.addObject(object);
	
	
		//====================//
		//     	GAUCHE
		//	==================
		if(prefs.show_lampadaire_gauche){
		
			// LAMPADAIRE GAUCHE :
			// *****************
			object = oManager.getObjectFromName(BaseObject3D.class, "lampadaire_gauche_corps", R.raw.geo_lampadaire_corps_gauche_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_corps", GouraudMaterial.class));
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_lanterne), 0 ); //ds param, le TextureResId id
			addOnWinter.lanterne_gauche_container.addChild(object);
			object.setDoubleSided(true);
					
			//LAMPADAIRE NEIGE GAUCHE
			//*****************
			object = oManager.getObjectFromName(BaseObject3D.class, "lampadaire_gauche_neige", R.raw.geo_lampadaire_neige_gauche_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_neige", GouraudMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.neige), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_gauche_container.addChild(object);
			object.setDoubleSided(true);
			eclaireParLampadaireGauche.addObject(object);
						
			// LAMPADAIRE STALACTITES GAUCHE
			object = oManager.getObjectFromName(BaseObject3D.class, "lampadaire_gauche_stalactite", R.raw.geo_lampadaire_stalactite_gauche_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_stalactite", GouraudMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.stalactites), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_gauche_container.addChild(object);
			object.setDoubleSided(true);
			object.getMaterial().setAlphaMaskingEnabled(true);
			eclaireParLampadaireGauche.addObject(object);
			
			// FLAMME DE LA BOUGIE
			object = oManager.getObjectFromName(BougieFlamme3D.class, "lampadaire_gauche_flamme", R.raw.geo_lampadaire_flamme_gauche_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_flamme_gauche", SimpleFlameTextureMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.bougie_fire), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_gauche_container.addChild(object);
			addOnWinter.lampadaire_gauche_flamme = (BougieFlamme3D)object;
			addOnWinter.lampadaire_gauche_flamme.setDoubleSided(true);
					
			addOnWinter.lampadaire_gauche_flamme.setFrameDelay(prefs.fps, 0.5f, 8);
			addOnWinter.lampadaire_gauche_flamme.setSkewProperties(prefs.fps,3.0f*prefs.lightLampadaireGaucheAnimDuration * 0.25f, 0.11f);
			addOnWinter.lampadaire_gauche_flamme.setColorThreshold(0.35f);
	
			
			if(prefs.show_lampadaire_gauche_glow){
				addOnWinter.lampadaire_gauche_glow = (GlowStar3D) oManager.getObjectFromName(GlowStar3D.class, "lampadaire_gauche_glow", R.raw.geo_lampadaire_glow_gauche_ser);
				addOnWinter.lampadaire_gauche_glow.setMaterial(MaterialFactory.createMaterial("matlampadaire1_glow_gauche", SimpleGlowStarMaterial.class));
				addOnWinter.lampadaire_gauche_glow.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.glow_lanterne), 0 );
				addOnWinter.lanterne_gauche_container.addChild(addOnWinter.lampadaire_gauche_glow);
				addOnWinter.lampadaire_gauche_glow.setDoubleSided(true);
				addOnWinter.lampadaire_gauche_glow.setTransparentPreserveDepthBuffer(true);
						
				addOnWinter.lampadaire_gauche_glow.setLight(addOnWinter.lightLampadaireGauche);
				addOnWinter.lampadaire_gauche_glow.setPowerEffet(1.5f);
			}
	
			
			// *** LIGHTS HIVERS 3D: SECOND CÔTE
			addOnWinter.lanterne_gauche_container.addLight(lightPackWinterOtherElements);
			eclaireParLampadaireGauche.addLight(addOnWinter.lightLampadaireGauche, true);
		}
			
		//====================//
		//     	DROITE
		//	==================
		if(prefs.show_lampadaire_droite){
				
			object = oManager.getObjectFromName(BaseObject3D.class, "lampadaire_droite_corps", R.raw.geo_lampadaire_corps_droite_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_corps", GouraudMaterial.class));
						
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.tex_lanterne), 0 ); //ds param, le TextureResId id
			addOnWinter.lanterne_droite_container.addChild(object);
			object.setDoubleSided(true);
						
						
			//LAMPADAIRE NEIGE DROITE
			//*****************
			object = oManager.getObjectFromName(BaseObject3D.class, "lampadaire_droite_neige", R.raw.geo_lampadaire_neige_droite_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_neige", GouraudMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.neige), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_droite_container.addChild(object);
			object.setDoubleSided(true);
			eclaireParLampadaireDroite.addObject(object);
							
			// LAMPADAIRE STALACTITES DROITE
			object = oManager.getObjectFromName(BaseObject3D.class, "lampadaire_droite_stalactite", R.raw.geo_lampadaire_stalactite_droite_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_stalactite", GouraudMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.stalactites), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_droite_container.addChild(object);	
			object.setDoubleSided(true);
			object.getMaterial().setAlphaMaskingEnabled(true);
			eclaireParLampadaireDroite.addObject(object);
					
			// FLAMME DE LA BOUGIE DROITE
			object = oManager.getObjectFromName(BougieFlamme3D.class, "lampadaire_droite_flamme", R.raw.geo_lampadaire_flamme_droite_ser);
			object.setMaterial( MaterialFactory.createMaterial("mat_lampadaire_flamme_droite", SimpleFlameTextureMaterial.class));		
			object.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.bougie_fire), 0 ); //ds param, le TextureResId id			
			addOnWinter.lanterne_droite_container.addChild(object);
			addOnWinter.lampadaire_droite_flamme = (BougieFlamme3D)object;
			addOnWinter.lampadaire_droite_flamme.setDoubleSided(true);
					
			addOnWinter.lampadaire_droite_flamme.setFrameDelay(prefs.fps, 0.5f, 8);
			addOnWinter.lampadaire_droite_flamme.setSkewProperties(prefs.fps,3.0f*prefs.lightLampadaireDroiteAnimDuration * 0.25f, 0.11f);
			addOnWinter.lampadaire_droite_flamme.setColorThreshold(0.35f);
					
			if(prefs.show_lampadaire_droite_glow){
						
				addOnWinter.lampadaire_droite_glow = (GlowStar3D) oManager.getObjectFromName(GlowStar3D.class, "lampadaire_droite_glow", R.raw.geo_lampadaire_glow_droite_ser);
				addOnWinter.lampadaire_droite_glow.setMaterial(MaterialFactory.createMaterial("matlampadaire1_glow_droite", SimpleGlowStarMaterial.class));
				addOnWinter.lampadaire_droite_glow.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(R.drawable.glow_lanterne), 0 );
				addOnWinter.lanterne_droite_container.addChild(addOnWinter.lampadaire_droite_glow);
										
				addOnWinter.lampadaire_droite_glow.setDoubleSided(true);
				addOnWinter.lampadaire_droite_glow.setTransparentPreserveDepthBuffer(true);
						
				addOnWinter.lampadaire_droite_glow.setLight(addOnWinter.lightLampadaireDroite);
				addOnWinter.lampadaire_droite_glow.setPowerEffet(1.5f);
			}
	
			
			// *** LIGHTS HIVERS 3D: SECOND CÔTE
			addOnWinter.lanterne_droite_container.addLight(lightPackWinterOtherElements);
			eclaireParLampadaireDroite.addLight(addOnWinter.lightLampadaireDroite, true);
		}
		
		
		// FLOCONS DE NEIGE (réutilisés depuis l'ObjectManager s'ils existent déjà)
		if(prefs.show_snowflakes){
			
			// Snowflake objects are cached across passes; on a miss, one is created with 5 and
			// registered. The cast below relies on the cache holding a Flocon3D under this name.
			object = oManager.getSnowflakes("flocons_1");
			if(object == null){
				object = new Flocon3D(camera, "flocons_1",5);
				oManager.addSnowflakes(object);
			}
			addOnWinter.flocons1 = (Flocon3D)object;
			
			// Material, texture and settings are reapplied on every pass, including to reused
			// snowflakes.
			addOnWinter.flocons1.setMaterial(MaterialFactory.createMaterial("mat_flocons_1", SimpleFloconsMaterial.class));
			addOnWinter.flocons1.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(prefs.snowflakes_TextureId), 0 );			
			objectGroup.addChild(addOnWinter.flocons1);
						
			addOnWinter.flocons1.setFloconsDensity(prefs.snowflakes_Density);
			addOnWinter.flocons1.setFloconsTransparency(prefs.snowflakes_Transparency);
			addOnWinter.flocons1.setEffectDuration(prefs.fps, prefs.snowflakes_Duration);
							
			// The back layer follows the same rule, with -5 for a new instance, then double
			// density and 1.2 times the duration.
			BaseObject3D object2 = oManager.getSnowflakes("flocons_2");
			if(object2 == null){
				object2 = new Flocon3D(camera, "flocons_2",-5);
				oManager.addSnowflakes(object2);
			}
			addOnWinter.flocons2 = (Flocon3D)object2;
			addOnWinter.flocons2.setMaterial(MaterialFactory.createMaterial("mat_flocons_2", SimpleFloconsMaterial.class));
			addOnWinter.flocons2.getMaterial().addTexture(TextureFactory.createTextureFromResourceId(prefs.snowflakes_TextureId), 0 );
			objectGroup.addChild(addOnWinter.flocons2);
						
			addOnWinter.flocons2.setFloconsDensity(prefs.snowflakes_Density * 2);
			addOnWinter.flocons2.setFloconsTransparency(prefs.snowflakes_Transparency);
			addOnWinter.flocons2.setEffectDuration(prefs.fps, prefs.snowflakes_Duration * 1.2f);
		}
		
		addOnWinter.clockContainer.addLight(lightPackWinterClockElements); // AFFECTE TOUT PACK HIVER + HORLOGE !!!!
		// Notified at build time because the surface may already have changed before this add-on
		// was created.
		addOnWinter.notifySurfaceChanged(camera);
		
		objectGroup.addChild(addOnWinter);

	}
	
	 /**
	  * Parses every OBJ mesh regardless of preferences, including the seconds hand and both lamps
	  * with their glows. It gathers them under one group in the scene and then asks the scene to
	  * serialize all their geometries.
	  */
	 private void serializeClock(){
		 
		 BaseObject3D objectGroup = new BaseObject3D();
		 
		 ObjGeometryParserAbstract parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_outer_obj,
					BaseObject3D.class, true, "clock_retrolondon_01_outer" );		 
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_handle_hours_obj,
					BaseObject3D.class, true, "clock_retrolondon_01_hours" );
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_handle_minutes_obj,
					BaseObject3D.class, true, "clock_retrolondon_01_minutes" );
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_handle_seconds_obj,
					BaseObject3D.class, true, "clock_retrolondon_01_seconds" );
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.clock_retrolondon_01_pivot_obj,
					BaseObject3D.class, true, "clock_retrolondon_01_pivot" );
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.contour_neige_1_obj,
					BaseObject3D.class, true, "contour_neige_1");
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.contour_neige_2_obj,
					BaseObject3D.class, true, "contour_neige_2");
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.stalactites_1_obj,
					BaseObject3D.class, true, "stalactites_1");
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_corps_gauche_obj,
					BaseObject3D.class, true, "lampadaire_corps_gauche" );
		 objectGroup.addChild(parser.getObject());
		 
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_neige_gauche_obj,
					BaseObject3D.class, true, "lampadaire_neige_gauche" );
		 objectGroup.addChild(parser.getObject());
		 
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_stalactite_gauche_obj,
					BaseObject3D.class, true, "lampadaire_stalactite_gauche" );
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_flamme_gauche_obj,
					BougieFlamme3D.class, true, "lampadaire_flamme_gauche" );
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_glow_gauche_obj,
					GlowStar3D.class, true, "lampadaire_glow_gauche");
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_corps_droite_obj,
					BaseObject3D.class, true, "lampadaire_corps_droite" );
		 objectGroup.addChild(parser.getObject());
		 
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_neige_droite_obj,
					BaseObject3D.class, true, "lampadaire_neige_droite" );
		 objectGroup.addChild(parser.getObject());
		 
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_stalactite_droite_obj,
					BaseObject3D.class, true, "lampadaire_stalactite_droite" );
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_flamme_droite_obj,
					BougieFlamme3D.class, true, "lampadaire_flamme_droite" );
		 objectGroup.addChild(parser.getObject());
		 
		 parser = new ObjGeometryParserSimple(R.raw.lampadaire_glow_droite_obj,
					GlowStar3D.class, true, "lampadaire_glow_droite");
		 objectGroup.addChild(parser.getObject());
				 
		 // The meshes must be in the scene before serializeObjectsGeometries runs.
		 addChild(objectGroup);
		 
		 this.getCurrentScene().serializeObjectsGeometries();
		 
		 // Console message only; nothing reads it.
		 System.out.println("GEOMETRIES SERIALISEES!!!");
	 }
	 
}
