/*
 * Applies style transfer with two TensorFlow Lite interpreters reached through JavaObject
 * reflection. After _initialize, _loadmodels memory-maps two models from the assets: either the
 * float16 pair, each with a GPU delegate, or the quantized pair on the CPU. _stylizeimage converts
 * both bitmaps to float buffers and runs the predictor on the style image to get a 100-value
 * bottleneck. It then feeds the content image and that bottleneck to the transfer model and turns
 * its 384×384×3 float output back into a bitmap. _closeinterpreters releases the interpreters and
 * any delegates.
 */
package com.obtafen.sketch.avatar.creator;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.bitmapcreator;

import java.lang.reflect.Method;
import java.util.HashMap;

public class tfclass extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static, so the sub map is built by the first instance and shared with every later one.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.obtafen.sketch.avatar.creator.tfclass");
            // Only the first instance loads the sub map; later instances receive the shared map
            // through the constructor call above.
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Either branch runs _class_globals, so every _initialize call resets the fields to fresh,
        // unloaded wrappers.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", com.obtafen.sketch.avatar.creator.tfclass.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.JavaObject _stylepredictor = null;
public anywheresoftware.b4j.object.JavaObject _styletransfer = null;
public anywheresoftware.b4j.object.JavaObject _gpudelegate = null;
public anywheresoftware.b4j.object.JavaObject _predictordelegate = null;
public int _style_image_size = 0;
/**
 * Sets the output array and the result bitmap to 384×384; nothing here scales the content bitmap
 * to this size.
 */
public int _content_image_size = 0;
/**
 * Length of the style vector the predictor writes; it is the innermost dimension of the
 * [1][1][1][100] output array.
 */
public int _bottleneck_size = 0;
public b4a.example.bitmapcreator _bmc = null;
public com.obtafen.sketch.avatar.creator.main _main = null;
public com.obtafen.sketch.avatar.creator.detecter _detecter = null;
public com.obtafen.sketch.avatar.creator.firebasemessaging _firebasemessaging = null;
public com.obtafen.sketch.avatar.creator.starter _starter = null;
public String  _class_globals() throws Exception{
_stylepredictor = new anywheresoftware.b4j.object.JavaObject();
_styletransfer = new anywheresoftware.b4j.object.JavaObject();
_gpudelegate = new anywheresoftware.b4j.object.JavaObject();
_predictordelegate = new anywheresoftware.b4j.object.JavaObject();
_style_image_size = 256;
_content_image_size = 384;
_bottleneck_size = 100;
_bmc = new b4a.example.bitmapcreator();
return "";
}
/**
 * Reads channels 0 to 2 of _input[0][row][col] as red, green and blue, scales each by 255 with
 * truncation, forces alpha to 255 and packs the pixels row by row into an ARGB_8888 bitmap. For
 * example, 0.5 gives (int)127.5 = 127, and with a width of 384 the pixel at row 1, column 2 lands
 * at index 386.
 */
public CanvasWrapper.BitmapWrapper  _floatstobitmap(float[][][][] _input,int _width,int _height) throws Exception{
bitmapcreator._argbcolor _pixel = null;
int[] _colormap = null;
JavaObject _j = null;
JavaObject _bmpconfig = null;
int _i = 0;
int _row = 0;
int _col = 0;
// One _argbcolor is reused for every pixel; _argbtocolor reads it before the next pixel overwrites
// it.
_pixel = new b4a.example.bitmapcreator._argbcolor();
_colormap = new int[_width*_height];
_i = 0;
for (_row = 0; _row < _height; _row++) {
for (_col = 0; _col < _width; _col++) {
_pixel.r = (int) (_input[0][_row][_col][0]*255);
_pixel.g = (int) (_input[0][_row][_col][1]*255);
_pixel.b = (int) (_input[0][_row][_col][2]*255);
_pixel.a = 255;
_colormap[_i] = _bmc._argbtocolor(_pixel);
_i = _i+1;
 }
 }
_j = new JavaObject();
_j.InitializeStatic("android.graphics.Bitmap");
_bmpconfig = new JavaObject();
_bmpconfig.InitializeStatic("android.graphics.Bitmap.Config");
// Bitmap.createBitmap(int[], width, height, config) is called through static JavaObject wrappers,
// and the result is wrapped as a BitmapWrapper.
return AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), _j.RunMethod("createBitmap",new Object[]{_colormap,_width,_height,_bmpconfig.GetField("ARGB_8888")}));
}
public String  _closeinterpreters() throws Exception{
_stylepredictor.RunMethod("close",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
_styletransfer.RunMethod("close",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
// The delegates are closed only if GPU interpreters were created; both interpreters must already be
// loaded.
if (_gpudelegate.IsInitialized()) { 
_gpudelegate.RunMethod("close",(Object[])(anywheresoftware.b4a.keywords.Common.Null));};
if (_predictordelegate.IsInitialized()) { 
_predictordelegate.RunMethod("close",(Object[])(anywheresoftware.b4a.keywords.Common.Null));};
return "";
}
/**
 * Builds an Interpreter from the memory-mapped model with four threads; on the GPU path the
 * options also carry a new GpuDelegate.
 */
public anywheresoftware.b4j.object.JavaObject  _createinterpreter(anywheresoftware.b4j.object.JavaObject _context,String _filename,boolean _gpu) throws Exception{
anywheresoftware.b4j.object.JavaObject _options = null;
anywheresoftware.b4j.object.JavaObject _interpreter = null;
_options = new anywheresoftware.b4j.object.JavaObject();
_options.InitializeNewInstance("org.tensorflow.lite.Interpreter.Options",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
_options.RunMethod("setNumThreads",new Object[]{4});
if (_gpu) { 
// The delegate is kept in the field so _closeinterpreters can close it (_loadmodels moves the
// predictor's to _predictordelegate first); it is only initialized on the GPU path.
_gpudelegate.InitializeNewInstance("org.tensorflow.lite.gpu.GpuDelegate",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
_options.RunMethodJO("addDelegate",new Object[]{_gpudelegate.getObject()});
 };
_interpreter = new anywheresoftware.b4j.object.JavaObject();
_interpreter.InitializeNewInstance("org.tensorflow.lite.Interpreter",new Object[]{_loadmodelfile(_context,_filename).getObject(),_options.getObject()});
return _interpreter;
}
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper  _stylizeimage(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _contentimage,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _styleimage,anywheresoftware.b4j.object.JavaObject _context) throws Exception{
anywheresoftware.b4j.object.JavaObject _icontentimage = null;
anywheresoftware.b4j.object.JavaObject _istyleimage = null;
Object[] _inputs = null;
anywheresoftware.b4j.object.JavaObject _outputs = null;
float[][][][] _stylebottleneck = null;
float[][][][] _outputimagearray = null;
// Both images are encoded as floats in 0 to 1, never the quantized scaling, whichever model pair
// _loadmodels chose.
_icontentimage = _bitmaptobytebuffer(_contentimage,anywheresoftware.b4a.keywords.Common.False);
_istyleimage = _bitmaptobytebuffer(_styleimage,anywheresoftware.b4a.keywords.Common.False);
_inputs = new Object[]{_istyleimage.getObject()};
_outputs = new anywheresoftware.b4j.object.JavaObject();
_outputs.InitializeNewInstance("java.util.HashMap",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
// The interpreter fills this [1][1][1][_bottleneck_size] array in place, and that is how the
// bottleneck reaches the second run.
_stylebottleneck = new float[1][][][];
{
int d0 = _stylebottleneck.length;
int d1 = 1;
int d2 = 1;
int d3 = _bottleneck_size;
for (int i0 = 0;i0 < d0;i0++) {
_stylebottleneck[i0] = new float[d1][][];
for (int i1 = 0;i1 < d1;i1++) {
_stylebottleneck[i0][i1] = new float[d2][];
for (int i2 = 0;i2 < d2;i2++) {
_stylebottleneck[i0][i1][i2] = new float[d3];
}
}
}
};
// The map key is the output tensor index; runForMultipleInputsOutputs writes that output into the
// array stored under it.
_outputs.RunMethodJO("put",new Object[]{0,_stylebottleneck});
// the predictor turns the style image into a bottleneck vector
_stylepredictor.RunMethodJO("runForMultipleInputsOutputs",new Object[]{_inputs,_outputs.getObject()});
// the transfer model takes the content image and the style bottleneck
_inputs = new Object[]{_icontentimage.getObject(),_stylebottleneck};
_outputs = new anywheresoftware.b4j.object.JavaObject();
_outputs.InitializeNewInstance("java.util.HashMap",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
// Output is [1][384][384][3] floats, one RGB triple per pixel, and it is passed to _floatstobitmap
// with the same size.
_outputimagearray = new float[1][][][];
{
int d0 = _outputimagearray.length;
int d1 = _content_image_size;
int d2 = _content_image_size;
int d3 = 3;
for (int i0 = 0;i0 < d0;i0++) {
_outputimagearray[i0] = new float[d1][][];
for (int i1 = 0;i1 < d1;i1++) {
_outputimagearray[i0][i1] = new float[d2][];
for (int i2 = 0;i2 < d2;i2++) {
_outputimagearray[i0][i1][i2] = new float[d3];
}
}
}
};
_outputs.RunMethodJO("put",new Object[]{0,_outputimagearray});
_styletransfer.RunMethodJO("runForMultipleInputsOutputs",new Object[]{_inputs,_outputs.getObject()});
return _floatstobitmap(_outputimagearray,_content_image_size,_content_image_size);
}
/**
 * Packs a bitmap into a direct ByteBuffer of 3 floats per pixel (R, G, B; alpha is dropped), row
 * by row. Each channel is divided by 255, or by 512 when _ismodelquantized is true. For example, a
 * 384×384 bitmap needs 384·384·3·4 = 1,769,472 bytes, and red 255 becomes 1.0, or 0.498 when
 * divided by 512.
 */
public anywheresoftware.b4j.object.JavaObject  _bitmaptobytebuffer(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bitmapimage,boolean _ismodelquantized) throws Exception{
anywheresoftware.b4j.object.JavaObject _bb = null;
anywheresoftware.b4j.object.JavaObject _j = null;
anywheresoftware.b4j.object.JavaObject _javabitmap = null;
int[] _pixels = null;
int _pixel = 0;
int _offset = 0;
int _row = 0;
int _col = 0;
b4a.example.bitmapcreator._argbcolor _a = null;
float _value = 0f;
_bb = new anywheresoftware.b4j.object.JavaObject();
_bb.InitializeStatic("java.nio.ByteBuffer");
// 3 channels per pixel, 4 bytes per float
_bb = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _bb.RunMethod("allocateDirect",new Object[]{_bitmapimage.getWidth()*_bitmapimage.getHeight()*3*4}));
_j = new anywheresoftware.b4j.object.JavaObject();
_j.InitializeStatic("java.nio.ByteOrder");
_bb.RunMethod("order",new Object[]{_j.RunMethod("nativeOrder",(Object[])(anywheresoftware.b4a.keywords.Common.Null))});
_bb.RunMethod("rewind",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
_pixels = new int[_bitmapimage.getWidth()*_bitmapimage.getHeight()];
_javabitmap = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _bitmapimage.getObject());
// With the stride equal to the width, getPixels fills _pixels row-major from (0,0), so _offset,
// advancing by row then column, reads the pixels in order.
_javabitmap.RunMethodJO("getPixels",new Object[]{_pixels,0,_bitmapimage.getWidth(),0,0,_bitmapimage.getWidth(),_bitmapimage.getHeight()});
_a = new b4a.example.bitmapcreator._argbcolor();
_offset = 0;
for (_row = 0; _row < _bitmapimage.getHeight(); _row++) {
for (_col = 0; _col < _bitmapimage.getWidth(); _col++) {
_pixel = _pixels[_offset];
_offset = _offset+1;
// Splits the packed pixel into the reused _a; its alpha is ignored.
_bmc._colortoargb(_pixel,_a);
if (_ismodelquantized) { 
_value = (float) (_a.r/(double)512);
 }else {
_value = (float) (_a.r/(double)255);
 };
_bb.RunMethod("putFloat",new Object[]{_value});
if (_ismodelquantized) { 
_value = (float) (_a.g/(double)512);
 }else {
_value = (float) (_a.g/(double)255);
 };
_bb.RunMethod("putFloat",new Object[]{_value});
if (_ismodelquantized) { 
_value = (float) (_a.b/(double)512);
 }else {
_value = (float) (_a.b/(double)255);
 };
_bb.RunMethod("putFloat",new Object[]{_value});
 }
 }
// Rewinding sets the position back to 0, so the interpreter reads from the first float rather than
// from the end just written.
_bb.RunMethod("rewind",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
return _bb;
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
anywheresoftware.b4a.keywords.Common.LogImpl("27995393","TF Initialize",0);
return "";
}
/**
 * Maps only the model's bytes within the package file, starting at the descriptor's start offset
 * and running for its declared length.
 */
public anywheresoftware.b4j.object.JavaObject  _loadmodelfile(anywheresoftware.b4j.object.JavaObject _context,String _filename) throws Exception{
anywheresoftware.b4j.object.JavaObject _assetfiledescriptor = null;
anywheresoftware.b4j.object.JavaObject _fs = null;
anywheresoftware.b4j.object.JavaObject _filechannel = null;
long _startoffset = 0L;
long _declaredlength = 0L;
anywheresoftware.b4j.object.JavaObject _j = null;
anywheresoftware.b4j.object.JavaObject _mappedbyte = null;
// _context must expose getAssets. openFd works only for assets stored uncompressed in the
// package.
_assetfiledescriptor = _context.RunMethodJO("getAssets",(Object[])(anywheresoftware.b4a.keywords.Common.Null)).RunMethodJO("openFd",new Object[]{_filename});
_fs = new anywheresoftware.b4j.object.JavaObject();
_fs.InitializeNewInstance("java.io.FileInputStream",new Object[]{_assetfiledescriptor.RunMethod("getFileDescriptor",(Object[])(anywheresoftware.b4a.keywords.Common.Null))});
_filechannel = _fs.RunMethodJO("getChannel",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
_startoffset = BA.ObjectToLongNumber(_assetfiledescriptor.RunMethod("getStartOffset",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
_declaredlength = BA.ObjectToLongNumber(_assetfiledescriptor.RunMethod("getDeclaredLength",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
_j = new anywheresoftware.b4j.object.JavaObject();
_j.InitializeStatic("java.nio.channels.FileChannel.MapMode");
// memory-map the model file from the asset
_mappedbyte = _filechannel.RunMethodJO("map",new Object[]{_j.GetField("READ_ONLY"),_startoffset,_declaredlength});
// Closing the descriptor after mapping leaves the mapped buffer usable, because a mapping does not
// depend on the channel that created it.
_assetfiledescriptor.RunMethodJO("close",(Object[])(Common.Null));
return _mappedbyte;
}
/**
 * The GPU branch loads the float16 models with a GpuDelegate for each interpreter; the other
 * branch loads the quantized models on the CPU with no delegate.
 */
public String  _loadmodels(anywheresoftware.b4j.object.JavaObject _context,boolean _isgpumodel) throws Exception{
if (_isgpumodel) { 
_stylepredictor = _createinterpreter(_context,"style_predict_f16_256.tflite.mp3",anywheresoftware.b4a.keywords.Common.True);
// each GPU interpreter has a delegate of its own
_predictordelegate = _gpudelegate;
// A fresh wrapper is needed here. Otherwise the next _createinterpreter would re-initialize the
// same JavaObject that _predictordelegate now holds, and the predictor's delegate could no longer
// be closed.
_gpudelegate = new anywheresoftware.b4j.object.JavaObject();
_styletransfer = _createinterpreter(_context,"style_transfer_f16_384.tflite.mp3",anywheresoftware.b4a.keywords.Common.True);
 }else {
_stylepredictor = _createinterpreter(_context,"style_predict_quantized_256.tflite.mp3",anywheresoftware.b4a.keywords.Common.False);
_styletransfer = _createinterpreter(_context,"style_transfer_quantized_384.tflite.mp3",anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
@Override
    public java.lang.Object callSub(String sub, java.lang.Object sender, java.lang.Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
