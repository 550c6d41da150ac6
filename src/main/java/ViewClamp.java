public final class ViewClamp
{
  public static int posX;
  public static int posY;
  public static int lastX;
  public static int lastY;
  public static boolean clampEnabled;
  public static int maxX;
  public static int maxY;
  public static int minX;
  public static int minY;

  /**
   * With clamping on, each axis is limited to [min, max] independently. With it off, the values
   * are stored as given.
   */
  public static void setPosition(int px, int py)
  {
    if (clampEnabled)
    {
      if (px < minX) {
        px = minX;
      } else if (px > maxX) {
        px = maxX;
      }
      if (py < minY) {
        py = minY;
      } else if (py > maxY) {
        py = maxY;
      }
    }
    posX = px;
    posY = py;
  }
}
