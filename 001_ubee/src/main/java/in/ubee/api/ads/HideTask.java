/*
 * Delayed Runnable that dismisses a StaticAdView and reports any exception back to it.
 */
package in.ubee.api.ads;

class HideTask
  implements Runnable
{
  final StaticAdView view;

  HideTask(StaticAdView view)
  {
    this.view = view;
  }

  @Override
  public void run() {
    try {
      this.view.dismiss();
    } catch (Exception e) {
      this.view.onError(e);
    }
  }
}
