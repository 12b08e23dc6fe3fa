/*
 * Sorts a device into a performance tier from the GPU renderer string reported by OpenGL.
 * categoriseBasedOnGPUModel tries four vendor rules in turn, Adreno, Tegra, PowerVR and Mali, and
 * keeps the first answer that is not NotSet. If none of them recognises the string, the result is
 * NotSet. Each rule pulls a model number or family prefix out with a regular expression and
 * compares it with a threshold. A set of assert checks records the expected tiers for known
 * renderer strings.
 */
package ie.velnozo;

import android.opengl.GLES10;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BBGPUPerformanceCategorisation {

    /**
     * NotSet is also what categoriseBasedOnGPUModel returns when no rule recognises the renderer.
     */
    enum PerformanceConfig {
            NotSet,
            Low,
            Medium,
            High,
    };

    /**
     * The first answer that is not NotSet wins, so order only matters where more than one pattern
     * could match the same string. For example, "Mali-T880" gets NotSet from Adreno, Tegra and
     * PowerVR, then High from Mali.
     */
    public static PerformanceConfig categoriseBasedOnGPUModel(String glRenderer) {
        PerformanceConfig returnConfig = PerformanceConfig.NotSet;

        CategorisePerformance[] categorisers = {
                CategorisePerformance.Adreno,
                CategorisePerformance.Tegra,
                CategorisePerformance.PowerVR,
                CategorisePerformance.Mali};

        for (CategorisePerformance categorisePerformanceFunction : categorisers) {
            PerformanceConfig config = categorisePerformanceFunction.categorise(glRenderer);
            if (config != PerformanceConfig.NotSet) {
                returnConfig = config;
                break;
            }
        }

        return returnConfig;
    }

    /**
     * When the JVM runs with assertions disabled, these assert statements are skipped entirely,
     * including the calls inside them. None of the cases contains "Tegra", so no GL version query
     * is made.
     */
    static public void categoriseBasedOnGPUModelTests() {

        // Adreno
        assert categoriseBasedOnGPUModel("Adreno 203") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("Adreno 305") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("Adreno (TM) 320") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("Adreno (TM) 330") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("Adreno 330") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("Adreno (TM) 340") == PerformanceConfig.High;


        // Mali
        assert categoriseBasedOnGPUModel("Mali-300") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("Mali-400 MP") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("Mali-T604") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("Mali-T720") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("Mali-T760") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("Mali-T880") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("Mali-G51") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("Mali-G71") == PerformanceConfig.High;


        // PowerVR
        assert categoriseBasedOnGPUModel("PowerVR Rogue Han") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR Rogue Hood") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR SGX 544") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR SGX543 MP2") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR SGX544 MP2") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR SGX544MP2") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR SGX544 MP3") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR SGX545") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR SGX554 MP4") == PerformanceConfig.Low;

        assert categoriseBasedOnGPUModel("PowerVR G6110") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR Rogue G6230") == PerformanceConfig.Low;
        assert categoriseBasedOnGPUModel("PowerVR Rogue X6250") == PerformanceConfig.Low;

        assert categoriseBasedOnGPUModel("PowerVR Rogue G6400") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("PowerVR G6400") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("PowerVR G6430") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("PowerVR GT7600") == PerformanceConfig.High;

        assert categoriseBasedOnGPUModel("PowerVR Series 7XT Plus") == PerformanceConfig.High;
        assert categoriseBasedOnGPUModel("PowerVR Series 7XT") == PerformanceConfig.High;
    }

    /**
     * Throws whenever check is false, whether or not assertions are enabled, unlike an assert
     * statement.
     */
    static void forceAssert(boolean check) throws AssertionError {
        if(!check)
            throw new AssertionError("assert failed");
    }

    public enum CategorisePerformance {

        Adreno {
            @Override
            public PerformanceConfig categorise(String glRenderer) {
                PerformanceConfig returnConfig = PerformanceConfig.NotSet;
                // The greedy .* makes the last number that follows a space win: "Adreno (TM) 330"
                // gives 330, and "Adreno 203" gives 203.
                Pattern manufacturer = Pattern.compile("Adreno.* (\\d+)");
                Matcher matcher = manufacturer.matcher(glRenderer);


                if (matcher.find()) {
                    int modelNumber = Integer.parseInt(matcher.group(1));
                    Log.d("Adreno model :", Integer.toString(modelNumber));

                    // Models below 330 are Low and 330 upward are High; for example, 320 is Low
                    // and 330 is High.
                    if (modelNumber < 330) {
                        returnConfig = PerformanceConfig.Low;
                    }
                    else if (modelNumber < 330) {
                        returnConfig = PerformanceConfig.Medium;
                    }
                    else {
                        returnConfig = PerformanceConfig.High;
                    }
                }

                return returnConfig;
            }
        },
        Tegra {
            @Override
            public PerformanceConfig categorise(String glRenderer) {
                PerformanceConfig returnConfig = PerformanceConfig.NotSet;
                // Only checks that "Tegra" appears; the tier comes from the OpenGL ES version, not
                // from a model number.
                Pattern manufacturer = Pattern.compile("Tegra");
                Matcher matcher = manufacturer.matcher(glRenderer);

                if (matcher.find()) {

                    // Reads the version string of the GL context that is current on the calling
                    // thread.
                    String glVersionStr = GLES10.glGetString(GLES10.GL_VERSION);

                    // Captures a digit, any one character and another digit, for example "3.1"
                    // from "OpenGL ES 3.1".
                    Pattern version = Pattern.compile("OpenGL ES (\\d.\\d)");
                    Matcher versionMatcher = version.matcher(glVersionStr);

                    if (versionMatcher.find()) {
                        float glVersion = Float.parseFloat(versionMatcher.group(1));

                        // Only versions strictly above 3.0 are High: 3.1 or 3.2 gives High, while
                        // 3.0, 2.0 or an unmatched version string leave NotSet, so the later rules
                        // are tried.
                        if (glVersion > 3.0F) {
                            returnConfig = PerformanceConfig.High;
                        }
                    }
                }

                return returnConfig;
            }
        },
        PowerVR {
            @Override
            public PerformanceConfig categorise(String glRenderer) {
                PerformanceConfig returnConfig = PerformanceConfig.NotSet;
                // Matches an optional "Rogue ", a run of capitals as the family prefix, an
                // optional space, the model number and an optional MP suffix. "PowerVR SGX544 MP2"
                // gives prefix SGX and 544, and "PowerVR Rogue G6230" gives prefix G and 6230.
                Pattern manufacturer = Pattern.compile("PowerVR (Rogue )?([A-Z]*)\\s?(\\d+)\\s?(MP\\d)?");
                Matcher matcher = manufacturer.matcher(glRenderer);

                if (matcher.find()) {
                    String prefix = matcher.group(2);
                    int modelNumber = Integer.parseInt(matcher.group(3));
                    String mpNumber = matcher.group(4);

                    Log.d("PowerVR Model : ", prefix + modelNumber);

                    // Every SGX part is Low whatever its number, while G, GX, GT and X parts split
                    // at 6400, so G6230 is Low and G6400 or GT7600 is High. Any other prefix,
                    // including an empty one, leaves NotSet.
                    if (prefix.equals("SGX")) {
                        returnConfig = PerformanceConfig.Low;
                    } else if (prefix.equals("G") || prefix.equals("GX") || prefix.equals("GT") || prefix.equals("X")) {
                        if (modelNumber >= 6400) {
                            returnConfig = PerformanceConfig.High;
                        } else {
                            returnConfig = PerformanceConfig.Low;
                        }
                    }
                }

                // Series names have no digits right after the family text, so the first pattern
                // does not match them; this later check makes any "PowerVR Series" string High.
                Matcher matches = Pattern.compile("PowerVR Series").matcher(glRenderer);
                if (matches.find()) {
                    returnConfig = PerformanceConfig.High;
                }

                // Exact-name overrides applied last, so they win over the earlier steps; these
                // names carry no model number for the first pattern to read.
                if (glRenderer.equals("PowerVR Rogue Han") || glRenderer.equals("PowerVR Rogue Hood")) {
                    returnConfig = PerformanceConfig.Low;
                }

                return returnConfig;
            }
        },
        Mali {
            @Override
            public PerformanceConfig categorise(String glRenderer) {
                PerformanceConfig returnConfig = PerformanceConfig.NotSet;
                // Matches an optional T or G and then the number: "Mali-400 MP" gives an empty
                // prefix and 400, and "Mali-T760" gives T and 760.
                Pattern manufacturer = Pattern.compile("Mali-([TG]?)(\\d+)");
                Matcher matcher = manufacturer.matcher(glRenderer);

                if (matcher.find()) {
                    String charPrefix = matcher.group(1);
                    int modelNumber = Integer.parseInt(matcher.group(2));

                    Log.d("Mali Model : ", charPrefix + modelNumber);

                    // G parts are High regardless of number; other parts split at 760, so T720 is
                    // Low and T760 is High.
                    if(charPrefix.equals("G")) {
                        returnConfig = PerformanceConfig.High;
                    }
                    else {
                        if (modelNumber < 760) {
                            returnConfig = PerformanceConfig.Low;
                        } else if (modelNumber < 760) {
                            returnConfig = PerformanceConfig.Medium;
                        } else {
                            returnConfig = PerformanceConfig.High;
                        }
                    }
                }

                return returnConfig;
            }
        };

        /**
         * Each constant supplies its own rule, and returning NotSet passes the renderer on to the
         * next rule in categoriseBasedOnGPUModel.
         */
        public abstract PerformanceConfig categorise(String glRenderer);
    }
}
