/*
 * Stands in for the app's own JNI build of the ZBar decoder, using the system's libzbar.
 * ZbarManager.decode scans a grey (Y800) frame of width x height bytes, or only its crop
 * rectangle (x, y, cwidth, cheight) when isCrop is set, and returns the first symbol's text,
 * or null when no symbol is found.
 */
#include <jni.h>
#include <zbar.h>

JNIEXPORT jstring JNICALL Java_com_gx_doudou_ZbarManager_decode(JNIEnv *env, jobject obj,
		jbyteArray data, jint width, jint height, jboolean isCrop,
		jint x, jint y, jint cwidth, jint cheight)
{
	jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
	zbar_image_t *image = zbar_image_create();
	zbar_image_scanner_t *scanner = zbar_image_scanner_create();
	jstring text = NULL;

	zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
	zbar_image_set_size(image, width, height);
	zbar_image_set_data(image, pixels, (unsigned long) width * height, NULL);
	if (isCrop)
		zbar_image_set_crop(image, x, y, cwidth, cheight);
	zbar_image_scanner_set_config(scanner, ZBAR_NONE, ZBAR_CFG_ENABLE, 1);
	if (zbar_scan_image(scanner, image) > 0)
		text = (*env)->NewStringUTF(env, zbar_symbol_get_data(zbar_image_first_symbol(image)));

	zbar_image_scanner_destroy(scanner);
	zbar_image_destroy(image);
	(*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);
	return text;
}
