/*
 * A textured triangle that culls itself against the screen, works out its depth and light value,
 * and paints itself with perspective-correct or affine texture mapping. hitTest runs first and
 * leaves depth as four times the corner average; render then reads that depth to choose a
 * low-resolution texture and the mapping mode. Light comes from the normal and the world light
 * direction, optionally mixed with an ambient house level and with nearby LightGame entries in
 * Texture.pendingLights. The colour handed to the painter passes through the static
 * Polygon4V.fogShade.
 */
package SyroRel;

public class Polygon3V extends RenderObject {
	
	public Vertex vertexA;
	public Vertex vertexB;
	public Vertex vertexC;
	
	/**
	 * Index into the texture array of whatever draws this triangle; MeshImage.addPolygon looks it
	 * up in mesh.textures or in its override.
	 */
	public short tex = 0;
	
	/**
	 * Raw texture coordinates, scaled by Room.scaleTexCoord against the texture width or height at
	 * draw time.
	 */
	public short texU0;
	public short texV0;
	public short texU1;
	public short texV1;
	public short texU2;
	public short texV2;
	    /**
	     * Chooses the shading path in render: mode 1 takes its colour from fogAdd, mode 3 from the
	     * light value, and modes 1 and 4 lose fog when MainGameCanvas.fogEnabled is off.
	     */
	    public short fog = (short) WorldLoader.defaultFog;
	
	/**
	 * Set at construction and by light, light2 and applyOffset; in fog mode 3, render clamps it to
	 * the range 0 to 230.
	 */
	public short light;

	public Polygon3V(Vertex vertexA, Vertex vertexB, Vertex vertexC,
			short texU0, short texV0, short texU1, short texV1, short texU2,
			short texV2) {
		super(vertexA, vertexB, vertexC);
		this.vertexA = vertexA;
		this.texU0 = texU0; 
		this.texV0 = texV0;
		this.vertexB = vertexB; 
		this.texU1 = texU1;
		this.texV1 = texV1;
		this.vertexC = vertexC;
		this.texU2 = texU2;
		this.texV2 = texV2;
		// Only the world light direction is used here; ambient and point lights are added by
		// light().
		this.light = (short) MathUtils.calcLight(normalX, normalY, normalZ, WorldLoader.lightDirX, WorldLoader.lightDirY, WorldLoader.lightDirZ);
	}

	/**
	 * Leaves the result in the shared static Polygon4V.fogShade, which render() reads straight after as
	 * the colour. Each channel is clamped at 0.
	 */
	public final void fogAdd() {
		Polygon4V.fogShade = 255;
		// These two steps leave fogShade at 0, so no channel is reduced and the result is fogColor
		// with its top byte cleared. Example: 0x80406020 becomes 0x406020.
		Polygon4V.fogShade = 255 - Polygon4V.fogShade;
		int red = (WorldLoader.fogColor >> 16) & 0xFF;
		int green = (WorldLoader.fogColor >> 8) & 0xFF;
		int blue = WorldLoader.fogColor & 0xFF;
		red -= Polygon4V.fogShade;
		if (red < 0) {
			red = 0;
		}
		green -= Polygon4V.fogShade;
		if (green < 0) {
			green = 0;
		}
		blue -= Polygon4V.fogShade;
		if (blue < 0) {
			blue = 0;
		}
		Polygon4V.fogShade = (red << 16) | (green << 8) | blue;
	}

	public final boolean hitTest(int clipLeft, int clipTop, int clipRight,
			int clipBottom) {
		// Each of the four tests rejects only when all three corners lie beyond the same edge, so
		// a triangle that spans the whole screen still passes.
		if (vertexA.screenX < clipLeft && vertexB.screenX < clipLeft
				&& vertexC.screenX < clipLeft) {
			return false;
		}
		if (vertexA.screenX > clipRight && vertexB.screenX > clipRight
				&& vertexC.screenX > clipRight) {
			return false;
		}
		if (vertexA.screenY < clipTop && vertexB.screenY < clipTop
				&& vertexC.screenY < clipTop) {
			return false;
		}
		if (vertexA.screenY > clipBottom && vertexB.screenY > clipBottom
				&& vertexC.screenY > clipBottom) {
			return false;
		}
		// Signed-area test: only one winding survives, and zero-area triangles are rejected as
		// well. Example: A(0,0), B(10,0), C(0,10) gives 100 <= 0, which is false, so the triangle
		// is kept; swapping B and C gives 0 <= 100, and it is culled.
		if ((vertexA.screenX - vertexB.screenX)
				* (vertexB.screenY - vertexC.screenY) <= (vertexA.screenY - vertexB.screenY)
				* (vertexB.screenX - vertexC.screenX)) {
			return false;
		}

		// Farthest corner is the most negative depth; the triangle is rejected only when even that
		// corner is behind the camera, and is culled when it lies past the draw distance.
		depth = vertexA.depth;
		if (vertexC.depth < depth) {
			depth = vertexC.depth;
		}
		if (vertexB.depth < depth) {
			depth = vertexB.depth;
		}
		if (depth > 0) {
			return false;
		}
		if (!GameAction.noDistanceCull && -depth > WorldLoader.drawDistance) {
			return false;
		}
		// Depth becomes the corner average times four, the same scale MeshImage uses. Example:
		// depths of -300, -600 and -900 give -1800 * 4 / 3 = -2400.
		depth = (int) ((vertexA.depth + vertexC.depth + vertexB.depth) * 4f / 3f);
		return true;
	}

	public final void render(Graphics3D graphics3D, Texture texture,
			Matrix transform) {
		// -depth is on the four-times scale set by hitTest, so 50000 corresponds to an average
		// corner depth of 12500.
		if (MainGameCanvas.lowResTextures && texture.lowResTexture != null && -depth > 50000) {
			texture = texture.lowResTexture;
		}
		if (fog == 1) {
			fogAdd();
		}
		// Outside fog mode 1, colour is whatever the static fogShade last held, since it is not
		// reset here.
		int color = Polygon4V.fogShade;
		
		int fogColor = WorldLoader.fogColor;
		int fogMode = fog;
		if (fog == 3) {
			
			// Light is recomputed only when no transform is given; MeshImage passes its
			// alternateTransform here.
			if(transform == null) light();
				
			color =  Math.min(Math.max(this.light, 0), 230);

		}

		// Modes 1 and 4 switch off with the fog setting and mode 3 with the lighting setting;
		// other modes pass through unchanged.
		if (!MainGameCanvas.fogEnabled && (fog == 1 || fog == 4)) {
			fogMode = 0;
		} else {
			if (MainGameCanvas.lightingEnabled || fog != 3) {
			} else {
				fogMode = 0;
			}
		}
		int spanStep = 24;
		// For a normal with a large Y component, a very large span step goes to paintPers instead
		// of 24.
		if (this.normalY > 4000 || this.normalY < -4000) {
			spanStep = 9999999;
		}
		// Perspective mapping is used when it is enabled and one of these holds: at level 2
		// always, at level 1 only for -depth below 50000, at level 0 only below 20000, and at any
		// other level always. Otherwise the affine mapping below draws the triangle.
		if (MainGameCanvas.perspectiveEnabled
				&& (MainGameCanvas.perspectiveLevel == 2
						|| (MainGameCanvas.perspectiveLevel != 1 || -depth < 50000) && (MainGameCanvas.perspectiveLevel != 0 || -depth < 20000))) {
			// A LightedPolygon3V passes its la, lb and lc corner values offset by 128; a plain
			// triangle passes zeros.
			if (!(this instanceof LightedPolygon3V)) {
				Texture.paintPers(graphics3D, texture, vertexA, Room.scaleTexCoord(texU0,
						texture.width), Room.scaleTexCoord(texV0, texture.height), vertexB,
						Room.scaleTexCoord(texU1, texture.width), Room.scaleTexCoord(texV1,
								texture.height), vertexC, Room.scaleTexCoord(texU2,
								texture.width), Room.scaleTexCoord(texV2, texture.height),
						fogColor, (byte) fogMode, color, spanStep, 0, 0, 0);
			} else {
				if (this instanceof LightedPolygon3V) {
					Texture.paintPers(graphics3D, texture, vertexA, Room.scaleTexCoord(
							texU0, texture.width), Room.scaleTexCoord(texV0, texture.height),
							vertexB, Room.scaleTexCoord(texU1, texture.width), Room.scaleTexCoord(
									texV1, texture.height), vertexC, Room.scaleTexCoord(
									texU2, texture.width), Room.scaleTexCoord(texV2,
									texture.height), fogColor, (byte) fogMode, color,
							spanStep, ((LightedPolygon3V) this).la + 128,
							((LightedPolygon3V) this).lb + 128,
							((LightedPolygon3V) this).lc + 128);
				}
			}
			return; 
		}
		if (!(this instanceof LightedPolygon3V)) {
			Texture.paintAffine(graphics3D, texture, vertexA, Room.scaleTexCoord(texU0,
					texture.width), Room.scaleTexCoord(texV0, texture.height), vertexB,
					Room.scaleTexCoord(texU1, texture.width), Room.scaleTexCoord(texV1, texture.height),
					vertexC, Room.scaleTexCoord(texU2, texture.width), Room.scaleTexCoord(texV2,
							texture.height), fogColor, (byte) fogMode, color, 0, 0, 0);
		} else {
			if (this instanceof LightedPolygon3V) {
				Texture.paintAffine(graphics3D, texture, vertexA, Room.scaleTexCoord(texU0,
						texture.width), Room.scaleTexCoord(texV0, texture.height), vertexB,
						Room.scaleTexCoord(texU1, texture.width), Room.scaleTexCoord(texV1,
								texture.height), vertexC, Room.scaleTexCoord(texU2,
								texture.width), Room.scaleTexCoord(texV2, texture.height),
						fogColor, (byte) fogMode, color,
						((LightedPolygon3V) this).la + 128,
						((LightedPolygon3V) this).lb + 128,
						((LightedPolygon3V) this).lc + 128);
			}
		}

	}
	/**
	 * Averages the base light with each in-range point light. Example: a base of 150 with two
	 * sources giving 80 and 40 yields (150 + 80 + 40) / 3 = 90. With a base of 100 or less, no
	 * source is added and the result is the base alone.
	 */
	public void light() {
          // Base light from the polygon normal and the world light direction
          int totalLight = MathUtils.calcLight(
            this.normalX,
            this.normalY,
            this.normalZ,
            WorldLoader.lightDirX,
            WorldLoader.lightDirY,
            WorldLoader.lightDirZ
          );
          // If the house light is set, blend it in
          if (WorldLoader.ambientEnabled && House.ambientLight != -1) {
            // With ambient on, the directional part drops to a fifth. Example: 200 with an ambient
            // level of 60 gives 40 + 60 = 100.
            totalLight = totalLight / 5 + House.ambientLight;
          }
          int baseLight = totalLight;
          int count = 0;
          for (int i = 0; i < Texture.pendingLights.size(); i++) {
            Object obj = Texture.pendingLights.elementAt(i);

            if (obj instanceof LightGame) {
              LightGame lg = (LightGame) obj;
              // offset of the polygon centre from the light
              int offsetX = (this.vertexA.x + this.vertexB.x + this.vertexC.x) / 3 -
                lg.x;
              int offsetY = (this.vertexA.y + this.vertexB.y + this.vertexC.y) / 3 -
                lg.y;
              int offsetZ = (this.vertexA.z + this.vertexB.z + this.vertexC.z) / 3 -
                lg.z;

              // Only lights that isInRange accepts for this centroid with a range of 3000
              // contribute.
              if (
                MainGameCanvas.game.isInRange(
                  (this.vertexA.x + this.vertexB.x + this.vertexC.x) / 3,
                  (this.vertexA.y + this.vertexB.y + this.vertexC.y) / 3,
                  (this.vertexA.z + this.vertexB.z + this.vertexC.z) / 3,
                  lg.x,
                  lg.y,
                  lg.z,
                  3000
                )
              ) {
                double distance = Math.sqrt(
                  ((long) offsetX) * offsetX +
                    ((long) offsetY) * offsetY +
                    ((long) offsetZ) * offsetZ
                );
                // Dividing by 4096 makes offset / distance a direction of length about 4096.
                // Example: an offset of (8192, 0, 0) gives a distance of 2 and a direction of
                // (4096, 0, 0).
                distance /= 4096;
                // light from the direction of this light source
                int sourceLight = MathUtils.calcLight(
                    this.normalX,
                    this.normalY,
                    this.normalZ,
                    (int) (offsetX / distance),
                    (int) (offsetY / distance),
                    (int) (offsetZ / distance)
                  );
                  // Add the light source's contribution to the total light value
                  if (baseLight > 100) {
                    // The threshold tests the base light, so the decision is the same for every
                    // source in the loop.
                    count++;
                    totalLight += sourceLight;
                  }
              }
            }
          }

          // Each added source raises the divisor by one, so the result is the mean of the base and
          // the contributions.
          this.light = (short) (totalLight / (count + 1)); //set light value as average
                          // of total light values
        }

	/**
	 * Uses the same averaging as light(), but the centroid is built from screenX, screenY and
	 * depth, so the corners must already be projected; that projected position is compared with
	 * each light's x, y and z.
	 */
	public void light2() {
		// Calculate the light value
		int totalLight = MathUtils.calcLight(this.normalX, this.normalY, this.normalZ, WorldLoader.lightDirX, WorldLoader.lightDirY, WorldLoader.lightDirZ);
		// If ambientEnabled is set, adjust the light value
		if (WorldLoader.ambientEnabled && House.ambientLight != -1) {
			totalLight = totalLight / 5 + House.ambientLight;
		}
		
		int baseLight = totalLight;
		int count = 0;
		
		for (int i = 0; i < Texture.pendingLights.size(); i++) {
			Object obj = Texture.pendingLights.elementAt(i);
			// Check if the entry is a light source
			if (obj instanceof LightGame) {
				LightGame lg = (LightGame) obj;
				// Offset of the projected polygon centre from the light source
				int offsetX = (this.vertexA.screenX + this.vertexB.screenX + this.vertexC.screenX) / 3 - lg.x;
				int offsetY = (this.vertexA.screenY + this.vertexB.screenY + this.vertexC.screenY) / 3 - lg.y;
				int offsetZ = (this.vertexA.depth + this.vertexB.depth + this.vertexC.depth) / 3 - lg.z;
				
				// Check if the object is within the light source's range
				if (MainGameCanvas.game.isInRange((this.vertexA.screenX + this.vertexB.screenX + this.vertexC.screenX) / 3, (this.vertexA.screenY + this.vertexB.screenY + this.vertexC.screenY) / 3,
						(this.vertexA.depth + this.vertexB.depth + this.vertexC.depth) / 3, lg.x, lg.y, lg.z, 3000)) {
					double distance = Math.sqrt(((long) offsetX) * offsetX + ((long) offsetY) * offsetY + ((long) offsetZ) * offsetZ);
					distance /= 4096;
					// Calculate the light value from the light source's direction
					int sourceLight = MathUtils.calcLight(this.normalX, this.normalY, this.normalZ, (int) (offsetX / distance), (int) (offsetY / distance), (int) (offsetZ / distance));
					
					// Only bright enough base light takes the extra light
					if (baseLight > 100) {
						count++;
						totalLight += sourceLight;
					}
				}
			}
		}
		// Set the light value of the object
		this.light = (short) (totalLight / (count + 1));
	}

	/**
	 * Recomputes the normal from the corners and then the light value. The offset and the
	 * translation that updateNormals passes are not read.
	 */
	public void applyOffset(Vector3D offset, int x, int y, int z) {
		// The normal is refreshed first because light() reads normalX, normalY and normalZ.
		computeNormal(vertexA, vertexB, vertexC);
		light();
	}
}
