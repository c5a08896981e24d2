/*
 * Holds key frames as packed shorts and a frame time measured in 1024 units per frame, and writes
 * a linear blend of the two frames around that time into a mesh's vertices. packVertices builds
 * the frame data from meshes, and AirStrike also uses it to feed a BoundingBox. setElapsed or
 * setFrameTime set the time before a blend call.
 */
package SyroRel;

public final class AnimationController {
	public int frameTime;
	public short[][] frames;
	private Mesh mesh;

	public final void reset() {
		frames = null;
		mesh = null;
	}

	/**
	 * Each mesh becomes one frame with vertex i at entries 3i..3i+2, narrowed to short. For
	 * blending to pair vertices, all meshes need the same vertex order and at least the target
	 * mesh's vertex count.
	 */
	public static short[][] packVertices(Mesh[] ms) {
		short[][] frames = new short[ms.length][];
		for (int f = 0; f < ms.length; f++) {
			Mesh m = ms[f];
			Vertex[] vs = m.getVertices();
			short[] vertexData = new short[vs.length * 3];
			for (int i = 0; i < vs.length; i++) {
				Vertex v = vs[i];
				vertexData[i * 3] = (short) v.x;
				vertexData[i * 3 + 1] = (short) v.y;
				vertexData[i * 3 + 2] = (short) v.z;
			}
			frames[f] = vertexData;
		}

		return frames;
	}

	/**
	 * Creates a new AnimationController object.
	 */
	public AnimationController() {
	}

	/**
	 * Creates a new AnimationController object.
	 *
	 * @param frames packed vertex data of each key frame
	 * @param mesh the mesh to animate
	 */
	public AnimationController(short[][] frames, Mesh mesh) {
		this.frames = frames;
		this.mesh = mesh;
		frameTime = 0;
	}

	/**
	 * Replaces the frame time with the FPS-scaled value instead of adding to it; setFrameTime
	 * stores a raw value.
	 */
	public final void setElapsed(int elapsed) {
		frameTime = MainGameCanvas.FPS(elapsed);
	}

	public final Mesh getMesh() {
		return mesh;
	}

	/**
	 * Interpolates the mesh vertices between the two key frames around the
	 * current frame time.
	 */
	public void blendFrames() {

		int time = frameTime;
		short[][] frameSet = frames;
		Mesh target = mesh;

		// Negative times wrap by whole cycles. For example, with 3 frames, -500 becomes 2572,
		// which gives frame 2 and t 524, blending frame 2 toward frame 0.
		while (time < 0) {
			time += frames.length * 1024; // 1024 units per frame
		}
		int frame = time / 1024;
		int frameA = frame % frameSet.length;
		int frameB = (frame + 1) % frameSet.length;
		int t = time % 1024;
		short[] frameDataA = frameSet[frameA];
		short[] frameDataB = frameSet[frameB];

		Vertex[] vertices = target.getVertices();

		// Weights are 10-bit fixed point and sum to 1024. For example, with t 256, ax 100 and bx
		// 200: 100*768>>10 = 75 and 200*256>>10 = 50, giving 125. Each term is shifted separately,
		// so a result can fall one below the exact value.
		int weight = 1024 - t;
		for (int i = 0; i < vertices.length; i++) {
			int index = i * 3;
			short ax = frameDataA[index], ay = frameDataA[index + 1], az = frameDataA[index + 2], bx = frameDataB[index], by = frameDataB[index + 1], bz = frameDataB[index + 2];

			vertices[i].setProjected((ax * weight >> 10) + (bx * t >> 10), (ay * weight >> 10)
				+ (by * t >> 10), (az * weight >> 10) + (bz * t >> 10));
		}
	}

	public void setFrameTime(int time) {
		frameTime = time;
	}

	/**
	 * Same interpolation as blendFrames, but writes the result with Vertex.set.
	 */
	public void blendFramesOffset() {
		int time = frameTime;
		short[][] frameSet = frames;
		Mesh target = mesh;

		while (time < 0) {
			time += frames.length * 1024; // 1024 units per frame
		}
		int frame = time / 1024;
		int frameA = frame % frameSet.length;
		int frameB = (frame + 1) % frameSet.length;
		int t = time % 1024;
		short[] frameDataA = frameSet[frameA];
		short[] frameDataB = frameSet[frameB];

		Vertex[] vertices = target.getVertices();

		int weight = 1024 - t;
		// Writes through Vertex.set rather than setProjected; the frame choice and weights are the
		// same as in blendFrames.
		for (int i = 0; i < vertices.length; i++) {
			int index = i * 3;
			short ax = frameDataA[index], ay = frameDataA[index + 1], az = frameDataA[index + 2], bx = frameDataB[index], by = frameDataB[index + 1], bz = frameDataB[index + 2];

			vertices[i].set((ax * weight >> 10) + (bx * t >> 10), (ay * weight >> 10)
				+ (by * t >> 10), (az * weight >> 10) + (bz * t >> 10));
		}
	}
}
