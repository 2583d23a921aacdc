/*
 * Builds the MainCanvas, exposes this MIDlet as MainCanvas.startup, and forwards the lifecycle:
 * the first activation shows the canvas and calls initGame (a later one, after a pause, leaves the
 * running game as it is), pause calls pauseGame, and destroy calls shutdown.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Startup extends MIDlet {

public MainCanvas game;

    public Startup() {
	try
	{
	    this.game = new MainCanvas();//创建游戏画布
	    MainCanvas.startup = this;
	}
	catch (IOException e)
	{
	}
    }

    private Display display;//Display类，控制手机屏幕的显示
/*MIDlet被激活时调用，设置显示内容并启动游戏*/
    public final void startApp() {
		if (this.display != null) return;
		this.display = Display.getDisplay(this);//通过getDisplay()获得本MIDlet的Display对象
		this.display.setCurrent(this.game);//将游戏画布设为当前显示的对象
		this.game.initGame();
    }
/*停止MIDlet运行，在结束前清理资源*/
    public final void destroyApp(boolean unconditional) {
		this.game.shutdown();
    }
/*暂停MIDlet*/
    protected final void pauseApp() {
    	this.game.pauseGame();
    }

    public final void quit() {
	// notifyDestroyed does not call destroyApp, so shutdown is run here first.
	destroyApp(true);
	notifyDestroyed();
    }
}
