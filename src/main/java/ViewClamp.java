/**
 * Holds the shared camera position. setCamera stores the new position, first clamping each axis
 * into its min..max bounds when cameraBounded is set; lastX and lastY are not touched here.
 */
public final class ViewClamp
{
  public static int cameraX;
  public static int cameraY;
  public static int lastX;
  public static int lastY;
  public static boolean cameraBounded;
  public static int boundMaxX;
  public static int boundMaxY;
  public static int boundMinX;
  public static int boundMinY;

  public static void setCamera(int newX, int newY)
  {
    if (cameraBounded)
    {
      if (newX < boundMinX) {
        newX = boundMinX;
      } else if (newX > boundMaxX) {
        newX = boundMaxX;
      }
      if (newY < boundMinY) {
        newY = boundMinY;
      } else if (newY > boundMaxY) {
        newY = boundMaxY;
      }
    }
    cameraX = newX;
    cameraY = newY;
  }
}
