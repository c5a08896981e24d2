package SyroRel;

public class Effect2D
{
  //Transformations de pixels
	
	public static void negative(int[] pixels){
		for(int i=0 ; i < pixels.length ; i++){
			// Inverts all bits and then forces alpha back to 255, since the inversion would
			// otherwise turn an opaque pixel transparent.
			pixels[i]=~pixels[i] | 255<<24;
		}
	}
	
	public static void blackWhite(int[] pixels){
		for(int i=0 ; i < pixels.length ; i++){
			int color = pixels[i];
			// Grey level is the plain mean of R, G and B, for example (90,120,150) gives 120; the
			// same mean is reused by the single-channel filters below.
			int c = (((color>>16)&0xff)+((color>>8)&0xff)+(color&0xff))/3;
			pixels[i] = c<<16 | c<<8 | c | 255<<24;
		}
	}
	
	public static void red(int[] pixels){
		for(int i=0 ; i < pixels.length ; i++){
			int color = pixels[i];
			int c = (((color>>16)&0xff)+((color>>8)&0xff)+(color&0xff))/3;
			pixels[i] = c<<16 | 255<<24;
		}
	}
	
	public static void green(int[] pixels){
		for(int i=0 ; i < pixels.length ; i++){
			int color = pixels[i];
			int c = (((color>>16)&0xff)+((color>>8)&0xff)+(color&0xff))/3;
			pixels[i] = c<<8 | 255<<24;
		}
	}
	
	public static void blue(int[] pixels){
		for(int i=0 ; i < pixels.length ; i++){
			int color = pixels[i];
			int c = (((color>>16)&0xff)+((color>>8)&0xff)+(color&0xff))/3;
			pixels[i] = c | 255<<24;
		}
	}
	
	public static void brimul(int[] pixels){
		for(int i=0 ; i < pixels.length ; i++){
			int color = pixels[i];
			// The expression 0>>24 is just 0, so only a fully zero pixel is left as is.
			if(color==0>>24)pixels[i]=0>>24;
			else
			{
				// Doubles every channel at once, and a carry from each channel moves into the
				// lowest bit of the next byte up.
				color+=color;
				// Each bit that carried into bit 8 of a byte is multiplied by 255 to fill that
				// byte below it, so the channel saturates at 255 instead of wrapping.
				pixels[i]=color|(((color>>8)&0x10101)*255);
			}
				
		}
	}
	
	public static void add(int[] pixels1,int[] pixels2){
		//Addition de 2 images
		//Place le resultat en pixels1
		for(int i=0 ; i < pixels1.length ; i++){
			// Masking out the low bit of each channel leaves a free bit between channels, so a sum
			// over 255 carries without reaching the next channel.
			int color = (pixels1[i]&0xfefefe)+(pixels2[i]&0xfefefe);
			pixels1[i]=color|(((color>>8)&0x10101)*255);
		}
	}
	
	public static void copy(int[] pixels1,int[] pixels2){
		for(int i=0 ; i < pixels1.length ; i++){
			pixels1[i]=pixels2[i];
		}
	}
	
	public static void sepia(int[] pixels){
		for(int i=0 ; i < pixels.length ; i++){
			int color = pixels[i];
			int c = (((color>>16)&0xff)+((color>>8)&0xff)+(color&0xff))/3;
			int sR = c + 80;
			int sG = c + 40;
			if(sR>255) sR=255;
			if(sG>255) sG=255;
			int sB = c;
			// Weights 77, 150 and 29 add up to 256, so the shift by 8 gives a luminance between 0
			// and 255.
			c=(sR&0xff)*77+(sG&0xff)*150+(sB&0xff)*29>>8 & 0xff;
			// Red takes the full luminance and green and blue take 138/161 and 101/161 of it, for
			// example c=161 gives (161,138,101).
			pixels[i]=c<<16 | (c*138/161)<<8 | (c*101/161) | 255<<24;
		}
	}
	
	public static void interpolation(int[] pixels1,int[] pixels2,int[] pixelsD,int pourcentage){
		//l'image de fin doit etre de la meme taille
		//défini un pourcentage de passage de une image à l'autre
		//max pourcentage vaut 256
		//pixelsD = pixels1(1-pourcent)+(pourcent)*pixels2
		int supp = 256-pourcentage;
		// All three arrays must be at least as long as pixelsD, and alpha is dropped from the
		// result.
		for(int i=0 ; i < pixelsD.length ; i++){
			int color1 = pixels1[i];
			int r1 = (color1>>16)&0xff;
			int g1 = (color1>>8)&0xff;
			int b1 = (color1)&0xff;
			int color2 = pixels2[i];
			int r2 = (color2>>16)&0xff;
			int g2 = (color2>>8)&0xff;
			int b2 = (color2)&0xff;
			// Each channel weight is out of 256, so pourcentage=128 gives an even mix and 256
			// gives only pixels2.
			pixelsD[i]=(r1*supp>>8)+(r2*pourcentage>>8)<<16
				|(g1*supp>>8)+(g2*pourcentage>>8)<<8
				|(b1*supp>>8)+(b2*pourcentage>>8);
		}
	}
	
	public static int brimul(int color){
		if(color==0>>24)return 0>>24;
		else
		{
			color+=color;
			return color|(((color>>8)&0x10101)*255);
		}
	}
	
	public static void whiten(int[] pixels){
		for(int i=0 ; i < pixels.length ; i++){
			// Sets R, G and B to 255 and keeps the alpha.
			pixels[i] |= 0xffffff;
		}
	}
	
	public static void ARGB(int[] pixels,int dAlpha,int dRed,int dGreen,int dBlue){
		for(int i=0 ; i < pixels.length ; i++){
			// The unsigned shift keeps alpha between 0 and 255, where a signed shift would make it
			// negative.
			int alpha = pixels[i]>>>24;
			int red   = (pixels[i]>>16)&0xff;
			int green = (pixels[i]>>8)&0xff;
			int blue  = pixels[i]&0xff;
			alpha+=dAlpha;
			red+=dRed;
			green+=dGreen;
			blue+=dBlue;
			if(alpha>255)alpha=255;
			else if(alpha<0)alpha=0;
			if(red>255)red=255;
			else if(red<0)red=0;
			if(green>255)green=255;
			else if(green<0)green=0;
			if(blue>255)blue=255;
			else if(blue<0)blue=0;
			pixels[i]=alpha<<24|red<<16|green<<8|blue;
		}
	}
	
	public static int ARGB(int pixels,int dAlpha,int dRed,int dGreen,int dBlue){
		int alpha = pixels>>>24;
		int red  = (pixels>>16)&0xff;
		int green = (pixels>>8)&0xff;
		int blue  = pixels&0xff;
		alpha+=dAlpha;
		red+=dRed;
		green+=dGreen;
		blue+=dBlue;
		if(alpha>255)alpha=255;
		else if(alpha<0)alpha=0;
		if(red>255)red=255;
		else if(red<0)red=0;
		if(green>255)green=255;
		else if(green<0)green=0;
		if(blue>255)blue=255;
		else if(blue<0)blue=0;
		return alpha<<24|red<<16|green<<8|blue;
	}
	
	public static void Saturation(int[] pixels, int amount){
		//-255 a 255
		boolean change=false;
		if(amount<0)
		{
			amount=-amount;
			change=true;
		}
		// A negative amount is turned into a scale of 255-|amount|, so -255 gives grey and a value near 0
		// leaves the image almost unchanged.
		if(change) amount = 255-amount;
		for(int s=0 ; s < pixels.length ; s++){
			int alpha = pixels[s]>>>24;
			int red   = (pixels[s]>>16)&0xff;
			int green = (pixels[s]>>8)&0xff;
			int blue  = pixels[s]&0xff;
			int moy=(red+green+blue)/3; 
			if(change){
			red=moy+(red-moy)*amount/255;
			green=moy+(green-moy)*amount/255;
			blue=moy+(blue-moy)*amount/255;
			}else{
			// A positive amount pushes each channel away from the mean, and amount=128 doubles the distance;
			// it is clamped because the result can leave 0 to 255.
			red-=(moy-red)*amount/128;
			green-=(moy-green)*amount/128;
			blue-=(moy-blue)*amount/128;
			if(red>255)red=255;
			else if(red<0)red=0;
			if(green>255)green=255;
			else if(green<0)green=0;
			if(blue>255)blue=255;
			else if(blue<0)blue=0;
			}
			pixels[s]=alpha<<24|red<<16|green<<8|blue;
		}
	}
	
	public static void darken(int[] texels, int amount) {
		int keep = 255 - amount;
		
		for (int k = 0; k < texels.length; k++) {
			int pixel = texels[k];
			// Red and blue are scaled together in one multiply and green in another, so each
			// product stays inside its own byte; amount=0 leaves the colour as is, amount=255 gives black,
			// and alpha is kept.
			pixel = ((pixel & 0xff00ff) * keep & 0xff00ff00 | (pixel & 0xff00) * keep & 0xff0000) >>> 8 | pixel & 0xff000000;
			texels[k] = pixel;
		}
	}
}
