/*
 * Represents a textured four-vertex quad that is culled, given a depth key and drawn as two
 * triangles, A-B-D and B-C-D, which share the B-D diagonal. hitTest must run before render: it
 * rejects the quad or leaves the sum of the four vertex depths in depth, and render reads that sum
 * to choose the low-res texture and perspective mapping. render takes its colour from the fog
 * mode. Mode 1 goes through fogAdd, which writes the static fogShade that all quads share, and
 * mode 3 uses the light value. light() builds that value from the global light direction, an
 * optional house ambient level and nearby LightGame sources.
 */
package SyroRel;

public class Polygon4V extends RenderObject
{
	/**
	 * Shared by every quad and kept between calls, so a quad that skips fogAdd still passes the
	 * last value any quad stored.
	 */
	public static int fogShade;

    public Vertex vertexA;
    public Vertex vertexB;
    public Vertex vertexC;
    public Vertex vertexD;
    /**
     * One U/V pair per vertex, in the order A, B, C, D, given unscaled and scaled against the
     * texture size at draw time.
     */
    public short texU0;
    public short texV0;
    public short texU1;
    public short texV1;
    public short texU2;
    public short texV2;
    public short texU3;
    public short texV3;
    /**
     * Shade used when fog is 3; render clamps it to 0..230.
     */
    public short light;
    /**
     * Fog mode: 1 takes the fogAdd colour, 3 uses light, and 1, 3 and 4 can be switched off by the
     * global toggles in render.
     */
    public short fog = (short)WorldLoader.defaultFog;
    
    public short tex = 0;

    public Polygon4V(Vertex vertexA, Vertex vertexB, Vertex vertexC, Vertex vertexD, short texU0, short texV0, short texU1, short texV1, short texU2, short texV2, short texU3, short texV3)
    {
       // Only A, B and D go to the superclass, the same three corners that applyOffset uses for
       // computeNormal.
       super(vertexA, vertexB, vertexD);
       this.vertexA = vertexA;
       this.texU0 = texU0;
       this.texV0 = texV0;
       this.vertexB = vertexB;
       this.texU1 = texU1;
       this.texV1 = texV1;
       this.vertexC = vertexC;
       this.texU2 = texU2;
       this.texV2 = texV2;
       this.vertexD = vertexD;
       this.texU3 = texU3;
       this.texV3 = texV3;
       
       // Runs after super, so it reads the normal fields as the superclass constructor left them,
       // lit by the world light direction only.
       this.light = (short)MathUtils.calcLight(this.normalX, this.normalY, this.normalZ, WorldLoader.lightDirX, WorldLoader.lightDirY, WorldLoader.lightDirZ);
    }
    
	public final void fogAdd()
	{
		int _grayfogColor = 255;
		
		// Stores the fog colour in the static fogShade that every quad shares; render() reads fogShade
		// straight after calling this. Here 255 - 0xff gives 0, so each channel keeps the fog
		// colour's value.
		Polygon4V.fogShade = 0xff;
		Polygon4V.fogShade = _grayfogColor - Polygon4V.fogShade;

		// The masks keep only the low 24 bits of fogColor, so any alpha byte is dropped from the
		// result.
		int red = (WorldLoader.fogColor >> 16) & 0xff;
		int green = (WorldLoader.fogColor >> 8) & 0xff;
		int blue = WorldLoader.fogColor & 0xff;
		
		// Each channel is clamped at 0 rather than wrapping, so a large fogShade gives black
		// instead of a carried-over value.
		red -= Polygon4V.fogShade;
		if (red < 0)
			red = 0;

		green -= Polygon4V.fogShade;
		if (green < 0)
			green = 0;

		blue -= Polygon4V.fogShade;
		if (blue < 0)
			blue = 0;

		// Repacked as 0xRRGGBB with no alpha byte.
		Polygon4V.fogShade = (red << 16) | (green << 8) | blue;
	}

    public final boolean hitTest(int minX, int minY, int maxX, int maxY)
    {
    	// both triangles facing away
    	if (((this.vertexA.screenX - this.vertexB.screenX) * (this.vertexB.screenY - this.vertexD.screenY) <= (this.vertexA.screenY - this.vertexB.screenY) * (this.vertexB.screenX - this.vertexD.screenX)) && ((this.vertexC.screenX - this.vertexD.screenX) * (this.vertexD.screenY - this.vertexB.screenY) <= (this.vertexC.screenY - this.vertexD.screenY) * (this.vertexD.screenX - this.vertexB.screenX)))
    	{
        	// The test uses a 2D cross product of edges. For A(0,0), B(10,0), D(0,10), the left
        	// side is (0-10)*(0-10)=100 and the right side is 0, so A-B-D faces the viewer.
        	// Because the comparison is <=, a zero-area triangle counts as facing away.
        	return (false);
    	}
    	
    	//cliping check
    	if(this.vertexA.screenX < minX && this.vertexB.screenX < minX && this.vertexC.screenX < minX && this.vertexD.screenX < minX)
		{
        	// A quad is dropped only when all four corners lie beyond the same screen edge, so one
        	// that straddles an edge is kept for the painters to clip.
        	return (false);
		}
		
    	if (this.vertexA.screenX > maxX && this.vertexB.screenX > maxX && this.vertexC.screenX > maxX && this.vertexD.screenX > maxX)
		{
        	return (false);
		}
		
		if (this.vertexA.screenY < minY && this.vertexB.screenY < minY && this.vertexC.screenY < minY && this.vertexD.screenY < minY)
		{
        	return (false);
		}

    	if (this.vertexA.screenY > maxY && this.vertexB.screenY > maxY && this.vertexC.screenY > maxY && this.vertexD.screenY > maxY)
		{
        	return (false);
		}
    	
        // depth first holds the smallest vertex depth, which is the most negative when the quad is
        // in front.
        this.depth = this.vertexA.depth;
        if (this.vertexD.depth < this.depth) this.depth = this.vertexD.depth;
        if (this.vertexC.depth < this.depth) this.depth = this.vertexC.depth;
        if (this.vertexB.depth < this.depth) this.depth = this.vertexB.depth;
        
		// If even the smallest depth is positive, every corner is behind the camera.
		if (this.depth > 0)
		{
        	return (false);
		}
		
		// Draw distance is tested against that farthest vertex, so a quad counts as in range only
		// if every corner is.
		if(!GameAction.noDistanceCull && -this.depth > WorldLoader.drawDistance) return false;
		
    	// summed vertex depth
    	this.depth = this.vertexA.depth + this.vertexB.depth + this.vertexC.depth + this.vertexD.depth;
    	// depth now holds the sum of the four depths rather than a single vertex depth. render
    	// compares it with 50000 and 20000, so a quad whose corners are all at -15000 sums to
    	// -60000 and counts as far.
    	return (true);
    }
    
    public final void render(Graphics3D g, Texture t, Matrix mat)
    {
    	// The swap must come before the scaleTexCoord calls below, so the coordinates get scaled
    	// to the low-res texture's width and height.
    	if (MainGameCanvas.lowResTextures && t.lowResTexture != null)
    	{
    		if(-this.depth > 50000)
    		{
    			t = t.lowResTexture;
    		}
    	}
    	
    	if (this.fog == 1)
		{
			fogAdd();
		}

    	// fogShade is read even when fog is not 1, so it carries whatever colour the last fogAdd
    	// call left.
    	int color = fogShade;
    	int fogColor = WorldLoader.fogColor;
    	short _fog = this.fog;

    	if (this.fog == 3)
    	{
			if(mat == null)
			{
				light();
			}
    		// Lit quads use the shade in place of the fog colour, clamped to the range 0..230; for
    		// example 300 becomes 230 and -5 becomes 0.
    		color = Math.min(Math.max(this.light, 0), 230);
    	}
    	
    	if (MainGameCanvas.fogEnabled)
		{
    	}
    	else
    	{
    		// Only the local copy _fog is zeroed, so this.fog keeps its mode and fog returns once
    		// the toggle is back on.
    		if(this.fog == 1 || this.fog == 4)
    			_fog = 0;
    	}	
    	if (MainGameCanvas.lightingEnabled)
		{
    	}
    	else
    	{
    		if(this.fog == 3)
    			_fog = 0;
    	}
    	
    	// Passed only to paintPers; the affine painters take no span step.
    	int spanStep = 24;
    	
    	// Decal quads skip this whole branch and reach the unscaled affine path at the end.
    	if(!(this instanceof DecalPolygon4V))
    	{
    		
    	
    		// Quads with a large vertical normal component pass a very large spanStep instead of 24.
    		if(this.normalY > 4000 || this.normalY < -4000)
    		{
    			spanStep = 9999999;
    		}
    		
        	// perspective mapping: always on level 2, only for near polygons on levels 1 and 0
        	if (MainGameCanvas.perspectiveEnabled && (MainGameCanvas.perspectiveLevel == 2 || ((MainGameCanvas.perspectiveLevel != 1 || -this.depth < 50000) && (MainGameCanvas.perspectiveLevel != 0 || -this.depth < 20000))))
    		{
        		// When perspectiveLevel is 1, the sum of depths must be above -50000. When it is
        		// 0, the sum must be above -20000. Any other level, like 2, always passes.
        		if (!(this instanceof LightedPolygon4V))
        		{    	
    			    // The quad is split as A-B-D then B-C-D, with the texture pairs for vertices
    			    // 0, 1, 3 and then 1, 2, 3 matching those corners.
    			    Texture.paintPers(g, t, this.vertexA, Room.scaleTexCoord(texU0, t.width), Room.scaleTexCoord(texV0, t.height),
    			    					   this.vertexB, Room.scaleTexCoord(texU1, t.width), Room.scaleTexCoord(texV1, t.height),
    			    					   this.vertexD, Room.scaleTexCoord(texU3, t.width), Room.scaleTexCoord(texV3, t.height), fogColor, (byte)_fog, color, spanStep, 0, 0, 0);
    			    Texture.paintPers(g, t, this.vertexB, Room.scaleTexCoord(texU1, t.width), Room.scaleTexCoord(texV1, t.height),
    			    					   this.vertexC, Room.scaleTexCoord(texU2, t.width), Room.scaleTexCoord(texV2, t.height),
    			    					   this.vertexD, Room.scaleTexCoord(texU3, t.width), Room.scaleTexCoord(texV3, t.height), fogColor, (byte)_fog, color, spanStep, 0, 0, 0);
        		}
        		else
        		{
        	        if (this instanceof LightedPolygon4V)
        	        {    	
        			    // The per-vertex values la, lb, lc and ld are offset by 128 and follow the
        			    // same corner order as the triangles, A-B-D then B-C-D.
        			    Texture.paintPers(g, t, this.vertexA, Room.scaleTexCoord(texU0, t.width), Room.scaleTexCoord(texV0, t.height), 
        			    					   this.vertexB, Room.scaleTexCoord(texU1, t.width), Room.scaleTexCoord(texV1, t.height),
        			    					   this.vertexD, Room.scaleTexCoord(texU3, t.width), Room.scaleTexCoord(texV3, t.height), fogColor, (byte)_fog, color, spanStep, 
        			    					   ((LightedPolygon4V)this).la+128, ((LightedPolygon4V)this).lb+128, ((LightedPolygon4V)this).ld+128);
        			    Texture.paintPers(g, t, this.vertexB, Room.scaleTexCoord(texU1, t.width), Room.scaleTexCoord(texV1, t.height),
        			    					   this.vertexC, Room.scaleTexCoord(texU2, t.width), Room.scaleTexCoord(texV2, t.height),
        			    					   this.vertexD, Room.scaleTexCoord(texU3, t.width), Room.scaleTexCoord(texV3, t.height), fogColor, (byte)_fog, color, spanStep,
        			    					   ((LightedPolygon4V)this).lb+128, ((LightedPolygon4V)this).lc+128, ((LightedPolygon4V)this).ld+128);
        	        }
        		}
    		}
        	else
        	{
        		if (!(this instanceof LightedPolygon4V))
        		{    	
        			// Same triangle split as the perspective path, with the span step left out.
        			Texture.paintAffine(g, t, this.vertexA, Room.scaleTexCoord(texU0, t.width), Room.scaleTexCoord(texV0, t.height),
        						  							  this.vertexB, Room.scaleTexCoord(texU1, t.width), Room.scaleTexCoord(texV1, t.height),
        						  							  this.vertexD, Room.scaleTexCoord(texU3, t.width), Room.scaleTexCoord(texV3, t.height), fogColor, (byte)_fog, color, 0, 0, 0);
        			Texture.paintAffine(g, t, this.vertexB, Room.scaleTexCoord(texU1, t.width), Room.scaleTexCoord(texV1, t.height),
        						  							  this.vertexC, Room.scaleTexCoord(texU2, t.width), Room.scaleTexCoord(texV2, t.height),
        						  							  this.vertexD, Room.scaleTexCoord(texU3, t.width), Room.scaleTexCoord(texV3, t.height), fogColor, (byte)_fog, color, 0, 0, 0);
        		}
        		else
        		{
        	        if (this instanceof LightedPolygon4V)
        	        {    	
        	        	Texture.paintAffine(g, t, this.vertexA, Room.scaleTexCoord(texU0, t.width), Room.scaleTexCoord(texV0, t.height), 
        											   				 this.vertexB, Room.scaleTexCoord(texU1, t.width), Room.scaleTexCoord(texV1, t.height),
        											   				 this.vertexD, Room.scaleTexCoord(texU3, t.width), Room.scaleTexCoord(texV3, t.height), fogColor, (byte)_fog, color, 
        											   				 ((LightedPolygon4V)this).la+128, ((LightedPolygon4V)this).lb+128, ((LightedPolygon4V)this).ld+128);
        	        	Texture.paintAffine(g, t, this.vertexB, Room.scaleTexCoord(texU1, t.width), Room.scaleTexCoord(texV1, t.height),
        						  										  this.vertexC, Room.scaleTexCoord(texU2, t.width), Room.scaleTexCoord(texV2, t.height),
        						  										  this.vertexD, Room.scaleTexCoord(texU3, t.width), Room.scaleTexCoord(texV3, t.height), fogColor, (byte)_fog, color, 
        						  										  ((LightedPolygon4V)this).lb+128, ((LightedPolygon4V)this).lc+128, ((LightedPolygon4V)this).ld+128);
        	        }
        		}
        	}	
    	}
    	else
    	{
			// Decals are always drawn affine, whatever the perspective settings are.
			if(this instanceof DecalPolygon4V)
    	    {
    			// decals use the texture coordinates unscaled
    			Texture.paintAffine(g, t, this.vertexA, texU0, texV0, this.vertexB, texU1, texV1, this.vertexD, texU3, texV3, fogColor, (byte)_fog, color, 0, 0, 0);
    			Texture.paintAffine(g, t, this.vertexB, texU1, texV1, this.vertexC, texU2, texV2, this.vertexD, texU3, texV3, fogColor, (byte)_fog, color, 0, 0, 0);
    	    }
    	}	
    }

    public void light()
    {
    	// Starting shade from the normal and the world light direction.
    	int baseLight = MathUtils.calcLight(this.normalX, this.normalY, this.normalZ, WorldLoader.lightDirX, WorldLoader.lightDirY, WorldLoader.lightDirZ);

    	if(WorldLoader.ambientEnabled)
    	{
    		// An ambientLight of -1 leaves the directional value unchanged.
    		if(House.ambientLight != -1)
    		{
    			// With ambientEnabled set and a house light present, the house value replaces the base and the
    			// directional light adds only a fifth. For example, 100 + 200/5 = 140.
    			baseLight =  House.ambientLight + (baseLight/5);
    		}
    	}
    	int count = 0;
    	// totalLight starts with the base value, which is why the average below divides by
    	// count+1.
    	int totalLight = baseLight;
	    
        // average in every nearby light source, using world coordinates of the polygon centre
        for(int i = 0; i < Texture.pendingLights.size(); i++) {
            Object object = Texture.pendingLights.elementAt(i);
            if(object instanceof LightGame) {
            	LightGame lg = (LightGame)object;
            	// Integer average of the four world positions, recomputed for each light even
            	// though it does not change.
            	int cX = (vertexA.x + vertexB.x + vertexC.x + vertexD.x)/4;
            	int cY = (vertexA.y + vertexB.y + vertexC.y + vertexD.y)/4;
            	int cZ = (vertexA.z + vertexB.z + vertexC.z + vertexD.z)/4;

                int lX = cX - lg.x;
                int lY = cY - lg.y;
                int lZ = cZ - lg.z;
               
                // Only sources that isInRange accepts with a range of 3000 take part.
                if (MainGameCanvas.game.isInRange(cX, cY, cZ, lg.x, lg.y, lg.z, 3000)) 
                {
                	 // lL is the distance divided by 4096, so dividing by it scales the offset to
                	 // length 4096. For example, an offset of (3000, 0, 4000) has a distance of
                	 // 5000, so lL is about 1.2207 and the direction is (2457, 0, 3276).
                	 double lL = Math.sqrt(((long)lX*lX)+((long)lY*lY)+((long)lZ*lZ)) / 4096.0;
                	 
                     int lXN = (int)(lX/lL);
                     int lYN = (int)(lY/lL);
                     int lZN = (int)(lZ/lL);

                     int sourceLight = MathUtils.calcLight(this.normalX, this.normalY, this.normalZ, lXN, lYN, lZN);
               
                     // The gate tests baseLight, not the source, so when the base is 100 or less
                     // no source is added and light stays at the base value.
                     if(baseLight > 100)
                     {
                    	 totalLight+=sourceLight;
                     	 count++;                		 
                     }
                }
            }
        }
        
        // This is a plain mean: a base of 140 with sources of 200 and 80 gives (140+200+80)/3 =
        // 140.
        light = (short)(totalLight/(count+1));
    }	
    
    public void light2()
    {
    	// Uses the same base and ambient rule as light().
    	int baseLight = MathUtils.calcLight(this.normalX, this.normalY, this.normalZ, WorldLoader.lightDirX, WorldLoader.lightDirY, WorldLoader.lightDirZ);

    	if(WorldLoader.ambientEnabled)
    	{
    		if(House.ambientLight != -1)
    		{
    			baseLight =  House.ambientLight + (baseLight/5);
    		}
    	}
    	int count = 0;
    	int totalLight = baseLight;
	    
        // same as light(), but measured from the projected screen coordinates
        for(int i = 0; i < Texture.pendingLights.size(); i++) {
            Object object = Texture.pendingLights.elementAt(i);
            if(object instanceof LightGame) {
            	LightGame lg = (LightGame)object;
            	// The centre here is built from screenX, screenY and depth, while the light
            	// position is used as it stands.
            	int cX = (vertexA.screenX + vertexB.screenX + vertexC.screenX + vertexD.screenX)/4;
            	int cY = (vertexA.screenY + vertexB.screenY + vertexC.screenY + vertexD.screenY)/4;
            	int cZ = (vertexA.depth + vertexB.depth + vertexC.depth + vertexD.depth)/4;

                int lX = cX - lg.x;
                int lY = cY - lg.y;
                int lZ = cZ - lg.z;
               
                if (MainGameCanvas.game.isInRange(cX, cY, cZ, lg.x, lg.y, lg.z, 3000)) 
                {
                	 double lL = Math.sqrt(((long)lX*lX)+((long)lY*lY)+((long)lZ*lZ)) / 4096.0;
                	 
                     int lXN = (int)(lX/lL);
                     int lYN = (int)(lY/lL);
                     int lZN = (int)(lZ/lL);

                     int sourceLight = MathUtils.calcLight(this.normalX, this.normalY, this.normalZ, lXN, lYN, lZN);
               
                     if(baseLight > 100)
                     {
                    	 totalLight+=sourceLight;
                     	 count++;                		 
                     }
                }
            }
        }
        
        // Overwrites light just as light() does, so whichever method ran last sets the shade.
        light = (short)(totalLight/(count+1));
    }	
    
    /**
     * Recomputes the normal from A, B and D, as transformWithNormals does, and then the light
     * value. The offset and the translation that updateNormals passes are not read.
     */
    public void applyOffset(Vector3D offset, int x, int y, int z)
    {
        // light() reads normalX/Y/Z, so the normal has to be recomputed before it runs.
        computeNormal(vertexA, vertexB, vertexD);
        light();
    }
}
