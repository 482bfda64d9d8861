package com.NorviLin;

final class TouchInterceptor implements PhotoViewPager.OnInterceptTouchListener {
   private final MediaViewActivity.MediaViewPager container;

   TouchInterceptor(MediaViewActivity.MediaViewPager container) {
      this.container = container;
   }

   @Override
   public final int onInterceptTouch(float x, float y) {
      MediaViewActivity.MediaViewPager container = this.container;
      // the pager keeps the touches while the current photo is zoomed in
      if (!container.getActivity().isFinishing() && MediaViewActivity.isCurrentPhotoScaled(container.getActivity())) {
         // 3 is returned to keep the touch and 0 to let it pass.
         return 3;
      }
      return 0;
   }
}
