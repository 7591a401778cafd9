public class Chess extends GmodeBoot
{
    public void setupScenes()
    {
        new AssetLoader();

        // ゲームシーンの追加
        showScene(new GameScreen(), 0);
    }

    public void onPause()
    {
        GameScreen.release();
    }

    public void onResume()
    {
    }
}

//end of file
