package obmemex.androidR;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The host decodes a picture file as a device does: ImageView.setImageURI(file) reaches
 * ImageDecoder.nCreate(fd, length, ...), which Robolectric's decoder lacks; it reads the descriptor
 * as a stream instead. Named in robolectric.properties.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class FileImageDecoderShadow extends ShadowImageDecoder {

	@Implementation(minSdk = 31)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
			throws IOException {
		return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
	}
}
