/*
 * Each helper wraps a GL create call, checks the result and throws a RuntimeException when the
 * handle is 0, so callers never receive a failed handle. All of them must run on a thread with a
 * current GL context, such as the renderer's.
 */
package com.nordatra.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * OpenGL ES 2.0 helpers of VideoRender: shaders, programs and textures from drawables.
 */
public class ToolsUtil {
	private static final String TAG = "ToolsUtil";

	/**
	 * Compiles a shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER).
	 */
	public static int compileShader(int shaderType, String shaderSource) {
		int shaderHandle = GLES20.glCreateShader(shaderType);
		// glCreateShader returns 0 for an invalid type or when no context is current; that case
		// falls through to the throw below.
		if (shaderHandle != 0) {
			GLES20.glShaderSource(shaderHandle, shaderSource);
			GLES20.glCompileShader(shaderHandle);
			int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			if (compileStatus[0] == 0) {
				// The info log is read before the shader is deleted, because deleting discards it.
				Log.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}
		if (shaderHandle == 0) {
			throw new RuntimeException("Error creating shader.");
		}
		return shaderHandle;
	}

	/**
	 * Links the two shaders into a program; attribute i of attributes is bound to location i.
	 */
	public static int createAndLinkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) {
		int programHandle = GLES20.glCreateProgram();
		if (programHandle != 0) {
			GLES20.glAttachShader(programHandle, vertexShaderHandle);
			GLES20.glAttachShader(programHandle, fragmentShaderHandle);
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					// Bindings take effect only when made before glLinkProgram; for example,
					// {"vPosition", "a_TexCoordinate"} puts them at locations 0 and 1.
					GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
				}
			}
			GLES20.glLinkProgram(programHandle);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] == 0) {
				Log.e(TAG, "Error linking program: " + GLES20.glGetProgramInfoLog(programHandle));
				// A program that fails to link is deleted so that its handle does not leak before
				// the throw.
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}
		if (programHandle == 0) {
			throw new RuntimeException("Error creating program.");
		}
		return programHandle;
	}

	/**
	 * Loads a drawable, unscaled, into a new 2D texture and returns its handle.
	 */
	public static int loadTexture(Context context, int resourceId) {
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		if (textureHandle[0] != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Turning off inScaled keeps the image's own pixel size instead of scaling it to the
			// screen density.
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			// Linear filtering without mipmaps, together with edge clamping, lets non-power-of-two
			// images work as textures in ES 2.0.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// Uploads the bitmap as level 0 of the bound texture; the texture's format follows the
			// bitmap's configuration.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// GL keeps its own copy after the upload, so the bitmap's memory is freed at once.
			bitmap.recycle();
		}
		if (textureHandle[0] == 0) {
			throw new RuntimeException("Error loading texture.");
		}
		return textureHandle[0];
	}
}
