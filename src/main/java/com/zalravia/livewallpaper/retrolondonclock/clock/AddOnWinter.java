/*
 * Groups the winter scene extras under one 3D node: a clock container, two street-lamp containers,
 * and optional flame, glow, light and snowflake objects. The constructor creates only the three
 * containers. The lamp parts and snowflakes stay null unless they are assigned through the public
 * fields, and animate advances only the parts that are present and enabled in the shared
 * preferences. notifySurfaceChanged recomputes the visible plane at depth -15, places both
 * lanterns near its upper corners, and turns each one about Y according to its X offset and its
 * depth distance from the camera. clear drops every reference, after which the object must not be
 * used.
 */
package com.zalravia.livewallpaper.retrolondonclock.clock;

import com.zalravia.livewallpaper.retrolondonclock.PreferenceManager;
import com.zalravia.papaya3D.BaseObject3D;
import com.zalravia.papaya3D.Camera;
import com.zalravia.papaya3D.math.MathUtil;

public class AddOnWinter extends BaseObject3D {
    private BaseClock3D theClock = null;

    public BaseObject3D clockContainer;
    public PlaneReference planeForStreetLights;
    public BaseObject3D lanterne_gauche_container;
    public GlowStar3D lampadaire_gauche_glow;
    public PointLightFlickering lightLampadaireGauche;
    public BougieFlamme3D lampadaire_gauche_flamme;
    public BaseObject3D lanterne_droite_container;
    public GlowStar3D lampadaire_droite_glow;
    public PointLightFlickering lightLampadaireDroite;
    public BougieFlamme3D lampadaire_droite_flamme;
    public Flocon3D flocons1;
    public Flocon3D flocons2;

    private PreferenceManager prefs;

    public AddOnWinter(BaseClock3D refClock) {
        super();
        theClock = refClock;
        prefs = PreferenceManager.getInstance();

        planeForStreetLights = new PlaneReference();

        clockContainer = new BaseObject3D();

        lanterne_gauche_container = new BaseObject3D();
        lanterne_droite_container = new BaseObject3D();

        this.addChild(clockContainer);
        this.addChild(lanterne_gauche_container);
        this.addChild(lanterne_droite_container);
    }

    public void animate(final float deltaTime) {
        // A lamp's light and flame animate only while that lamp is enabled, and its glow also
        // needs its own glow flag.
        if (prefs.show_lampadaire_gauche) {
            if (lightLampadaireGauche != null) {
                lightLampadaireGauche.animate();
            }
            if (lampadaire_gauche_flamme != null) {
                lampadaire_gauche_flamme.animate();
            }
            if (prefs.show_lampadaire_gauche_glow && lampadaire_gauche_glow != null) {
                lampadaire_gauche_glow.animate();
            }
        }
        if (prefs.show_lampadaire_droite) {
            if (lightLampadaireDroite != null) {
                lightLampadaireDroite.animate();
            }
            if (lampadaire_droite_flamme != null) {
                lampadaire_droite_flamme.animate();
            }
            if (prefs.show_lampadaire_droite_glow && lampadaire_droite_glow != null) {
                lampadaire_droite_glow.animate();
            }
        }
        if (prefs.show_snowflakes) {
            if (flocons1 != null) {
                flocons1.animate();
            }
            if (flocons2 != null) {
                flocons2.animate();
            }
        }
    }

    /**
     * Only clockContainer is rotated or scaled by these two methods; the lantern containers keep
     * the transform set in notifySurfaceChanged.
     */
    public void updateRotation(float nx, float ny, float nz) {
        clockContainer.setRotation(nx, ny, nz);
    }

    public void updateFromSettings(float scale) {
        clockContainer.setScale(scale);
    }

    public void notifySurfaceChanged(Camera camera) {
        //common for streetLights
        planeForStreetLights.updateCamera(camera, -15f);

        // At scale 3 the offsets become x = left + 2.34 and y = top - 4.8; e.g. on a plane 12 wide
        // and 20 tall, the left lantern sits at (-3.66, 5.2, -15).
        float theScale = 3f;

        lanterne_gauche_container.setScale(theScale);
        lanterne_gauche_container.setPosition(
                planeForStreetLights.left + 0.78f * theScale,
                planeForStreetLights.top - 1.6f * theScale,
                planeForStreetLights.z);
        // This must follow setPosition, because the angle is computed from the new X and Z.
        fixeFaceCamera(lanterne_gauche_container, camera);

        lanterne_droite_container.setScale(theScale);
        // This mirrors the left lantern, placed 2.34 inside the right edge.
        lanterne_droite_container.setPosition(
                planeForStreetLights.right - 0.78f * theScale,
                planeForStreetLights.top - 1.6f * theScale,
                planeForStreetLights.z);
        fixeFaceCamera(lanterne_droite_container, camera);
    }

    private void fixeFaceCamera(BaseObject3D object, Camera cam) {
        // The angle is atan2(object X, camera Z minus object Z) in degrees, and only the object's
        // X is used; e.g. x = -3.66 with dz = 25 gives about -0.1454 rad, or -8.33 degrees, and x
        // = 0 gives 0.
        float dz = cam.getZ() - object.getZ();
        float dx = object.getX();
        float angle = (float) Math.atan2(dx, dz);
        object.setRotY(180f / (float) Math.PI * angle);
    }

    public void clear() {
        // After this, animate and notifySurfaceChanged throw NullPointerException on prefs or the
        // containers.
        theClock = null;
        planeForStreetLights = null;
        clockContainer = null;
        lanterne_gauche_container = null;
        lampadaire_gauche_flamme = null;
        lampadaire_gauche_glow = null;
        lightLampadaireGauche = null;
        lanterne_droite_container = null;
        lampadaire_droite_flamme = null;
        lampadaire_droite_glow = null;
        lightLampadaireDroite = null;
        flocons1 = null;
        flocons2 = null;
        prefs = null;
    }

    /**
     * Holds the visible rectangle of a plane at a fixed Z, centred on the origin and refreshed by
     * updateCamera.
     */
    public class PlaneReference {
        float z;
        float top;
        float bottom;
        float right;
        float left;
        float width;
        float height;

        PlaneReference() {
        }

        void updateCamera(Camera camera, float _Z) {
            z = _Z;
            float distance = camera.getPosition().z - z;
            float vFOVinDegres = camera.getFieldOfView();
            // vFOV is half the field of view in radians (degrees / 360 * PI), e.g. 45 degrees
            // becomes PI/8, and the visible extent at that depth is 2 * distance * tan(vFOV).
            float vFOV = vFOVinDegres / 360 * (float) Math.PI;
            float _height = 2 * distance * MathUtil.tan(vFOV);
            float _width;
            // In portrait the extent is the height and the width follows the aspect ratio; in
            // landscape the same extent becomes the width, e.g. extent 20 with ratio 16/9 gives
            // width 20 and height 11.25.
            if (ScreenManager.getIsPortrait()) {
                _width = _height * ScreenManager.getRatioWidthOnHeight();
            } else {
                _width = _height;
                _height = _width / ScreenManager.getRatioWidthOnHeight();
            }
            width = _width;
            height = _height;
            // The edges are symmetric about the origin, with top on positive Y.
            left = -_width / 2f;
            top = _height / 2f;
            right = _width / 2f;
            bottom = -_height / 2f;
        }
    }
}
