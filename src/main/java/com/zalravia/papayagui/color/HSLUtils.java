/*
 * Converts colours between packed ARGB ints and HSL triples, with hue in degrees and saturation
 * and lightness in 0..1. ARGBToHSL splits out the channels and hands them to RGBToHSL, which
 * clamps them, scales them to 0..1 and uses the hsl array as scratch space for searchMinMax before
 * overwriting it with the result. HSLToARGB reverses this with the chroma and 60-degree sector
 * method, clamping the caller's array in place. getARGBFromHue and getARGBFromHueAndSaturation are
 * the same mapping with lightness fixed at 0.5. Alpha is dropped on input and always returned as
 * 0xFF.
 */
package com.zalravia.papayagui.color;

/**
 * RGB, HSL 변환 클래스
 */
public final class HSLUtils {

    /**
     * ARGB값을 HSL값으로 변환합니다.
     * @param argb ARGB값
     * @param hsl float[3] object that receives a value of ARGB value converted to HSL.
     */
    public static void ARGBToHSL(int argb, final float[] hsl) {
        // Shifting and masking isolate each 8-bit channel and drop the alpha byte; for example
        // 0xFF336699 gives red 51, green 102, blue 153.
        int red   = (argb >> 16) & 0xFF;
        int green = (argb >> 8)  & 0xFF;
        int blue  = (argb >> 0)  & 0xFF;

        RGBToHSL(red, green, blue, hsl);
    }
    
    /**
     * RGB값을 HSL값으로 변환합니다.
     * @param red 빨간색 값 (0~255)
     * @param green 초록색 값 (0~255)
     * @param blue 파란색 값 (0~255)
     * @param hsl RGB값을 변환할 float[3] object
     */
    public static void RGBToHSL(int red, int green, int blue, final float[] hsl){
        // The array also serves as the two-slot min/max buffer for searchMinMax, so the length
        // check comes before anything is written.
        if(hsl != null && hsl.length >= 3) {
            float max;
            float chroma;  // 색의 농도 차이
            float hue = 0.0f;
            
            // 범위 값 0~255로 제한
            if (red < 0) {
                red = 0;
            } else if (red > 255) {
                red = 255;
            }

            if (green < 0) {
                green = 0;
            } else if (green > 255) {
                green = 255;
            }

            if (blue < 0) {
                blue = 0;
            } else if (blue > 255) {
                blue = 255;
            }
    
            // RGB값을 float로 변환 (0~255 => 0~1)
            float floatRed  = red   * 0.003921569f; // 1 / 255 = 0.003921569
            float floatGreen= green * 0.003921569f;
            float floatBlue = blue  * 0.003921569f;
    
            searchMinMax(floatRed, floatGreen, floatBlue, hsl);
            // searchMinMax left the minimum in hsl[0] and the maximum in hsl[1]; both are read
            // here because the next steps overwrite those slots with lightness, saturation and
            // hue.
            max = hsl[1];
            chroma = hsl[1] - hsl[0];
    
            // Lightness is the midpoint of the largest and smallest channel.
            hsl[2] = (hsl[0] + hsl[1]) * 0.5f;
    
            // A grey has zero chroma and may have lightness 0 or 1, where the divisor below would
            // be 0, so saturation is set to 0 directly.
            if (chroma == 0) {
                hsl[1] = 0;
            } else {
                float dPrime = 2 * hsl[2] - 1;
                if (dPrime < 0)
                    dPrime = -dPrime;
    
                // Saturation = chroma / (1 - |2L - 1|); for pure red (255, 0, 0) min is 0, max is
                // 1, L is 0.5, so S = 1 / 1 = 1.
                hsl[1] = chroma / (1 - dPrime);
            }
    
            // 최댓값 성분에 따라 색상(Hue) 계산
            if (chroma == 0)
                hue = 0.0f;
            else if (max == floatRed)
                hue = ((floatGreen - floatBlue) / chroma) % 6;
            else if (max == floatGreen)
                hue = (floatBlue - floatRed) / chroma + 2;
            else if (max == floatBlue)
                hue = (floatRed - floatGreen) / chroma + 4;
    
            // The branches above give the hue in 60-degree units, chosen by which channel equals
            // the maximum; for pure blue (0, 0, 255) the blue branch gives (0 - 0) / 1 + 4 = 4, so
            // 240 degrees.
            hue *= 60;
    
            // 범위 값 (0~360)
            if (hue < 0)
                hue += 360;
            // Java's % keeps the sign of its left side, so the red branch is negative when blue
            // exceeds green; (255, 0, 128) gives about -0.502 * 60 = -30.1, wrapped above to about
            // 329.9.
            hsl[0] = hue;
        } else {
            // A missing or short array is rejected before any result is written.
            throw new RuntimeException("hsl is null or its length is smaller than 3");
        }
    }

    /**
     * HSL값을 ARGB값으로 변환합니다.
     * @param hsl ARGB값으로 변환할 HSL값
     * @return HSL값에서 변환된 ARGB값
     */
    public static int HSLToARGB(float[] hsl) {
        float c;
        float cSub;
        int red, green, blue;

        if (hsl != null && hsl.length >= 3) {
            // The clamped values are written back into the caller's array, so the argument is
            // changed in place.
            if (hsl[0] < 0) {
                hsl[0] = 0;
            } else if (hsl[0] > 359) {
                hsl[0] = 359;
            }

            if (hsl[1] < 0) {
                hsl[1] = 0;
            } else if (hsl[1] > 1) {
                hsl[1] = 1;
            }

            if (hsl[2] < 0) {
                hsl[2] = 0;
            } else if (hsl[2] > 1) {
                hsl[2] = 1;
            }

            float temp1 = 2 * hsl[2] - 1;
            if (temp1 < 0)
                temp1 = -temp1;
            // Chroma c = (1 - |2L - 1|) * S is the spread between the largest and smallest output
            // channel.
            c = (1 - temp1) * hsl[1];

            float hPrime = hsl[0] / 60;
            float temp2 = hPrime % 2 - 1;
            if (temp2 < 0)
                temp2 *= -1;
            // cSub is the middle channel before offset, c * (1 - |H' mod 2 - 1|); for hue 30, H'
            // is 0.5, temp2 is 0.5 and cSub is half of c.
            cSub = c * (1 - temp2);

            float tempRed = 0, tempGreen = 0, tempBlue = 0;

            // Each 60-degree sector decides which channel gets c, which gets cSub and which stays
            // 0; with hue clamped to 359, hPrime stays below 6, so one branch always applies.
            if (hPrime < 1)
            {
                tempRed = c;
                tempGreen = cSub;
            }
            else if (hPrime < 2)
            {
                tempRed = cSub;
                tempGreen = c;
            }
            else if (hPrime < 3)
            {
                tempGreen = c;
                tempBlue = cSub;
            }
            else if (hPrime < 4)
            {
                tempGreen = cSub;
                tempBlue = c;
            }
            else if (hPrime < 5)
            {
                tempRed = cSub;
                tempBlue = c;
            }
            else if (hPrime < 6)
            {
                tempRed = c;
                tempBlue = cSub;
            }

            // The offset m = L - c/2 raises all three channels so the midpoint of the largest and
            // smallest equals L.
            float lightness = hsl[2] - 0.5f * c;
            tempRed += lightness;
            tempGreen += lightness;
            tempBlue += lightness;

            // The cast truncates; hue 0, S 1, L 0.5 gives c 1, m 0 and channels 255, 0, 0,
            // returned as 0xFFFF0000.
            red = (int) (255 * tempRed);
            green = (int) (255 * tempGreen);
            blue = (int) (255 * tempBlue);

            return 0xff000000 | (red << 16) | (green << 8) | blue;
        } else {
            throw new RuntimeException("hsl is null or its length is smaller than 3");
        }
    }

    /**
     * 색상에서 H 값을 이용하여 색상값 ARGB(0~360 --> ARGB)
     * @param h hue 값 (0~359)
     * @return Hue에서 변환된 ARGB값
     */
    public static int getARGBFromHue(float h) {
        if (h < 0) {
            h = 0;
        } else if (h > 359) {
            h = 359;
        }

        float cSub;

        // With chroma fixed at 1 and no offset, this matches HSLToARGB at saturation 1 and
        // lightness 0.5; hue 120 gives H' 2, cSub 0 and the green sector, so 0xFF00FF00.
        float c = 1;

        float hPrime = h / 60;
        float temp1 = hPrime % 2 - 1;
        if(temp1 < 0)
            temp1 = -temp1;
        cSub = c * (1 - temp1);

        float tempRed = 0, tempGreen = 0, tempBlue = 0;

        if (hPrime < 1)
        {
            tempRed = c;
            tempGreen = cSub;
        }
        else if (hPrime < 2)
        {
            tempRed = cSub;
            tempGreen = c;
        }
        else if (hPrime < 3)
        {
            tempGreen = c;
            tempBlue = cSub;
        }
        else if (hPrime < 4)
        {
            tempGreen = cSub;
            tempBlue = c;
        }
        else if (hPrime < 5)
        {
            tempRed = cSub;
            tempBlue = c;
        }
        else if (hPrime < 6)
        {
            tempRed = c;
            tempBlue = cSub;
        }

        int red = (int) (255 * tempRed);
        int green = (int) (255 * tempGreen);
        int blue = (int) (255 * tempBlue);

        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }
    
    /**
     * 색상에서 H, S 값을 이용하여 색상값 ARGB(0~360, 0~1 --> ARGB)
     * @param h hue 값 (0~359)
     * @param s Saturation 값 (0~1)
     * @return Hue에서 변환된 ARGB값
     */
    public static int getARGBFromHueAndSaturation(float h, float s) {
        if (h < 0) {
            h = 0;
        } else if (h > 359) {
            h = 359;
        }
        if (s < 0) {
            s = 0;
        } else if (s > 1) {
            s = 1;
        }

        float cSub;

        float hPrime = h / 60;
        float temp1 = hPrime % 2 - 1;
        if(temp1 < 0)
            temp1 *= -1;
        // s takes the place of chroma here, which equals HSLToARGB at lightness 0.5 where c = S.
        cSub = s * (1 - temp1);

        float tempRed = 0, tempGreen = 0, tempBlue = 0;

        if (hPrime < 1)
        {
            tempRed = s;
            tempGreen = cSub;
        }
        else if (hPrime < 2)
        {
            tempRed = cSub;
            tempGreen = s;
        }
        else if (hPrime < 3)
        {
            tempGreen = s;
            tempBlue = cSub;
        }
        else if (hPrime < 4)
        {
            tempGreen = cSub;
            tempBlue = s;
        }
        else if (hPrime < 5)
        {
            tempRed = cSub;
            tempBlue = s;
        }
        else if (hPrime < 6)
        {
            tempRed = s;
            tempBlue = cSub;
        }

        // The offset 0.5 * (1 - s) centres the channels on 0.5; s = 0 leaves every channel at 0.5,
        // truncated to 127, giving 0xFF7F7F7F.
        float lightness = 0.5f * (1.0f - s);
        tempRed += lightness;
        tempGreen += lightness;
        tempBlue += lightness;

        int red = (int) (255 * tempRed);
        int green = (int) (255 * tempGreen);
        int blue = (int) (255 * tempBlue);

        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * RGB값에서 Min, Max값을 찾는다.
     *
     * @param floatRed
     *            빨간색 값 (0~1)
     * @param floatGreen
     *            초록색 값 (0~1)
     * @param floatBlue
     *            파란색 값 (0~1)
     * @param minMax
     *            RGB값 중에서 Min, Max값을 저장할 float[2] object
     */
    private static void searchMinMax(float floatRed, float floatGreen, float floatBlue, final float[] minMax) {
        float min;
        float max;

        // Equal values fall to the else branches, so ties still yield a valid pair; for (1, 0.2,
        // 0.5) red is the max and green, below blue, is the min.
        if (floatRed > floatGreen) {
            if (floatRed > floatBlue) {
                max = floatRed;
                if (floatGreen > floatBlue) {
                    min = floatBlue;
                } else {
                    min = floatGreen;
                }
            } else {
                // Here red is above green but blue is not below red, so blue is the max and green,
                // already below red, is the min.
                max = floatBlue;
                min = floatGreen;
            }
        } else {
            if (floatGreen > floatBlue) {
                max = floatGreen;
                if (floatRed > floatBlue) {
                    min = floatBlue;
                } else {
                    min = floatRed;
                }
            } else {
                // Green is not above red and blue is not below green, so blue is the max and red
                // the min.
                max = floatBlue;
                min = floatRed;
            }
        }

        minMax[0] = min;
        minMax[1] = max;
    }
}
