package praga.helpers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads files shipped in the app's assets (the reader firmware images).
 */
public class AssetLoader {

    /**
     * @return the whole asset, or null when it cannot be read
     */
    public static byte[] readAssetBytes(String name, Context context) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (Exception e) {
            PragaUtils.logDebug("Asset " + name + " no disponible: " + e);
            return null;
        }
    }
}
