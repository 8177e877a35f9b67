/*
 * Keeps a camera's position, orientation, zoom and clip planes, and builds view, projection and
 * combined matrices from them only when needed. Each setter changes a field and raises updateView
 * or updateProjection, and the getters rebuild a matrix only while its flag is set, so many
 * changes between frames cost one rebuild. Position and orientation are stored inverted:
 * translation holds the negated position and rotation the transposed orientation. setup passes
 * view and projection to a shader, and get returns their product.
 */
package cbge.graphic;

import cbge.Screen;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Camera {
	
	/**
	 * Equals sqrt(2) - 1, the tangent of 22.5 degrees, so with zoom 1 the perspective field of
	 * view 2*atan(fovy45) is 45 degrees.
	 */
	private static final float	fovy45 = (float) ((2.0 - Math.sqrt(2.0)) / Math.sqrt(2.0));
	/**
	 * Read once when the class is initialized, so Screen must know its size before Camera is first
	 * used, and later size changes are not picked up.
	 */
	private static final float	aspect = (float) Screen.width() / Screen.height();
	
	private final boolean		perspective;
	
	private boolean				updateView = true, updateProjection = true;
	/**
	 * zoom holds the reciprocal of the public zoom: setZoom(2) stores 0.5, which halves the ortho
	 * extents or narrows the perspective angle.
	 */
	private float				zoom = 1.f, zNear = 1f, zFar = 100.f, scalex = 1f, scaley = 1f;
	private Matrix3f			rotation = new Matrix3f(), calc = new Matrix3f();
	private Vector3f			translation = new Vector3f();
	private Matrix4f			view = new Matrix4f(), projection = new Matrix4f(), projView = new Matrix4f();
	
	// CONSTRUCTOR ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Camera(boolean perspective) {
		this.perspective = perspective;
	}
	
	// INTERNAL METHODS //////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void updateView() {
		if(updateView) {
			
			// Rotation applied after translation: a world point is first shifted by the negated
			// camera position, then turned into camera orientation.
			view.set(rotation).translate(translation);
			
			updateView = false;
			
		}
	}
	
	private void updateProjection() {
		if(updateProjection) {
			
			// With stored zoom 0.5 the angle is 2*atan(0.5*0.414), about 23.4 degrees. Ortho uses
			// half-height zoom and half-width aspect*zoom. In both branches scaleLocal scales
			// clip-space x and y after projecting.
			if(perspective)
				projection.setPerspective((float) (2 * Math.atan(zoom * fovy45)), aspect, zNear, zFar).scaleLocal(scalex, scaley, 1);
			else
				projection.setOrtho(-aspect * zoom, aspect * zoom, -1 * zoom, 1 * zoom, zNear, zFar).scaleLocal(scalex, scaley, 1);
			
			updateProjection = false;
			
		}
	}
	
	private void update() {
		if(updateView || updateProjection) {
			
			updateView();
			updateProjection();
			
			projection.mul(view, projView);
			
		}
	}
	
	// OUTPUT METHODS ////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Matrix4f getView() {
		updateView();
		
		return view;
	}
	
	public Matrix4f getProjection() {
		updateProjection();
		
		return projection;
	}
	
	public Matrix4f get() {
		update();
		
		return projView;
	}
	
	public void setup(Shader shader) {
		shader.uniformMatrix4f(Shader.VIEW, getView());
		shader.uniformMatrix4f(Shader.PROJECTION, getProjection());
	}
	
	/**
	 * Row axis of the stored matrix is column axis of the camera orientation, that is, the
	 * camera's own x, y or z direction in world space.
	 */
	public Vector3f getAxis(int axis, Vector3f dest) {
		return rotation.getRow(axis, dest);
	}
	
	// TRANSFORMATION METHODS ////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Camera mulZoom(float fac) {
		zoom /= fac;
		
		updateProjection = true;
		
		return this;
	}
	
	public Camera setZoom(float zoom) {
		this.zoom = 1f / zoom;
		
		updateProjection = true;
		
		return this;
	}
	
	public float getZoom() {
		return 1f / zoom;
	}
	
	public Camera setZNear(float zNear) {
		this.zNear = zNear;
		
		updateProjection = true;
		
		return this;
	}
	
	public float getZNear() {
		return zNear;
	}
	
	public Camera setZFar(float zFar) {
		this.zFar = zFar;
		
		updateProjection = true;
		
		return this;
	}
	
	public float getZFar() {
		return zFar;
	}
	
	public Camera setScaleX(float scalex) {
		this.scalex = scalex;
		
		updateProjection = true;
		
		return this;
	}
	
	public float getScaleX() {
		return scalex;
	}
	
	public Camera setScaleY(float scaley) {
		this.scaley = scaley;
		
		updateProjection = true;
		
		return this;
	}
	
	public float getScaleY() {
		return scaley;
	}
	
	public Camera addTrans(float tx, float ty, float tz) {
		translation.add(-tx, -ty, -tz);
		
		updateView = true;
		
		return this;
	}
	
	public Camera addTrans(Vector3f trans) {
		return addTrans(trans.x, trans.y, trans.z);
	}
	
	public Camera addTrans(float dist, int axis) {
		// rotation.get(column, row) with row axis reads the same row getAxis returns, so this
		// moves dist along that camera axis.
		return addTrans(dist * rotation.get(0, axis), dist * rotation.get(1, axis), dist * rotation.get(2, axis));
	}
	
	public Camera setTrans(float tx, float ty, float tz) {
		translation.set(-tx, -ty, -tz);
		
		updateView = true;
		
		return this;
	}
	
	public Camera setTrans(Vector3f trans) {
		return setTrans(trans.x, trans.y, trans.z);
	}
	
	public float getTrans(int axis) {
		return -translation.get(axis);
	}
	
	public Vector3f getTrans(Vector3f dest) {
		return dest.set(translation).negate();
	}
	
	public Camera addRot(float angle, float ax, float ay, float az) {
		rotation.rotate(-angle, ax, ay, az);
		
		updateView = true;
		
		return this;
	}
	
	public Camera addRot(float angle, Vector3f axis) {
		return addRot(-angle, axis.x, axis.y, axis.z);
	}
	
	public Camera addRot(float angle, int axis) {
		return addRot(angle, rotation.get(0, axis), rotation.get(1, axis), rotation.get(2, axis));
	}
	
	public Camera addRot(float angle, Vector3f position, Vector3f axis) {
		
		// Orbits around position: the orientation gets the extra rotation, and translation becomes
		// calc^T(t + position) - position, which puts the camera at position + calc^T(camera -
		// position). The add mutates translation, not position.
		calc.identity().rotate(-angle, axis);
		rotation.mul(calc);
		calc.transpose().transform(translation.add(position)).sub(position);
		
		updateView = true;
		
		return this;
	}
	
	public Camera addRot(float angle, Vector3f position, int axis) {
		
		calc.identity().rotate(-angle, rotation.get(0, axis), rotation.get(1, axis), rotation.get(2, axis));
		rotation.mul(calc);
		calc.transpose().transform(translation.add(position)).sub(position);
		
		updateView = true;
		
		return this;
	}
	
	public Camera setRot(Matrix3f rot) {
		rotation.set(rot).transpose();
		
		updateView = true;
		
		return this;
	}
	
	public Matrix3f getRot(Matrix3f dest) {
		return dest.set(rotation).transpose();
	}
	
}
