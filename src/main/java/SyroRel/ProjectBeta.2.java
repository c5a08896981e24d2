package SyroRel;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the English interface text. English() fills this class's static aboutText and several
 * static arrays on MainGameCanvas.
 */
public final class ProjectBeta extends MIDlet
{
    /**
     * Stays null until English() has run, so anything reading it must run after that call.
     */
    public static String aboutText;

    /**
     * Each call builds new arrays and replaces the previous ones, so code holding a reference to
     * an old array keeps the old text. Calling it again is harmless apart from the extra
     * allocation.
     */
    public static void English()
    {
        // The text uses "\n" for line breaks, and runs of four give the blank gaps between
        // sections. The #MIDLET_VERSION token is stored exactly as written, because nothing here
        // substitutes it.
        aboutText = "Game Version #MIDLET_VERSION ©2k19 Designed and developed by Foxtail Studio, built on the Iceberg® Game Engine. Project Beta: Advanced Warfighter ™ and Iceberg® are registered trademarks of Foxtail Studio. All rights reserved. More information is available at\nwww.studio.example \n\n\n\n-Producer- \nAdam Reed \n\n\n\n-Idea-\nBrian Cole\nCarl Dunn\nDean Ford\nAdam Reed\nEvan Gray \n\n\n\n-Programming- Adam Reed\nCarl Dunn \n\n\n\n-Dialogue- \nAdam Reed \nDean Ford \n\n\n\n-Graphics- \nFrank Hale\nGlen Irwin\nEvan Gray \nHenry Jones \nDean Ford\nAdam Reed\nCarl Dunn\n\n\n\n-Music and effects- Adam Reed\nGlen Irwin\nDean Ford\nCarl Dunn \n-3D Simulation- \nEvan Gray \nDean Ford \nCarl Dunn \nIan Kemp \nBrian Cole \nJack Lowe \n\n\n\n-Testing- \nJack Lowe \nKyle Marsh \nBrian Cole \nCarl Dunn \nGlen Irwin \nDean Ford \nAdam Reed \nEvan Gray \nIan Kemp \nHenry Jones \nFrank Hale \nLiam Nash \nNIGHTOWL77 \nMark Olsen \nNeil Price \nOwen Quinn \nPaul Rhodes \nRoss Shaw \nSean Todd \nTom Upton \nWalt Young \nAlan Bishop \nChris Dale \nEric Field \nGary Holt \nJason Kerr \nLewis Moore \nNick Perry \n\n\n\n-Connection with the Developer-\nFacebook\nhttps://m.facebook.example/profile.php?id=developer\n\nSpaces.ru\nhttps://spaces.example/mysite/?name=developer\n\nVk.com\nhttps://vk.example/developer\n\nMail\ndeveloper@mail.example";

    //Controls
        MainGameCanvas.controlLabels = new String[]{
            "Camera Speed:",
            "Inertia:",
            "Touch Buttons:"
        };

    //Game
    	MainGameCanvas.gameLabels = new String[]{
            "Scaling Weapons:",
    		"FPS counter:",
    		"Camera Position Off",
    		"Vibration:",
    		"Radar:"
        };


        // This array has 30 entries in a fixed order. Adding, removing or reordering an entry
        // changes the index of every label after it.
        MainGameCanvas.graphicsLabels = new String[]{
    	//Render
        	"Quality Graphics:",
        	"Screen Format:",
        	"Aspect ratio:",
        	"Brightness:",
        	"Frame Synchronization:",
        	"Texture Size:",
        	"Texture Quality:",
        	"Interpolation of Textures:",
        	"Texture Smoothing:",
        	"MIP Mapping:",
        	"Materials:",
        	"Directory Lighting:",
        	"Lighting:",
        	"Additional Lighting:",
        	"Blum:",
        	"Fog Quality:",
        	"Bullet Trails:", 
        	"Traces of Blood:",
        	"Damage Model:",
        	"Bullet Model:",
        	"Helicopter Detail:",
        	"Additional Objects:",
        	"Corpses:",
        	"Smoke:",
        	"Shards:",
        	"Anime explosion:",
        	"HDR:",
        	"Sky Quality:",
        	"Thermal Imager:",
        	"Buffer Size:"
        };

    //Missions
        MainGameCanvas.missionNames = new String[]{
            "Start",
            "Time is running out",
            "Abandoned mine",
            "Last Frontier",
            "Meat grinder",
            "Mansion assault",
            "Escape",
            "Counter Strike",
            "It was necessary to rest yesterday",
            "In the Mouth of the Beast",
            "Step into the Fire",
            "Alone",
            "Friends from afar",
            "End of Bukashev's plan",
            "Invasion",
            "Breakthrough Blockade",
            "Battle for Las Vegas",
            "Rangers",
            "Beginning of the End",
            "Death Road",
            "Blood Pass",
            "last pull",
        };
        
    }
    
}
