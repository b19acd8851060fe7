/**
 * Holds the game's display strings in two static arrays: item names, covering furniture,
 * wallpapers, floors and wearables, and five short exclamatory messages. Each entry is reached
 * only by its array position, so reordering changes which string an index yields.
 */
public final class GameText {
    public static final String[] itemNames = {"Spotless Sink", "Rice Cooker", "Fireplace", "Bookshelf", "Fridge", "Boombox", "Window", "Drum", "Treadmill", "Popcorn Popper", "Door", "Cat Rug", "Aquarium", "TV", "Game Console", "Meow Toy", "Rug", "Small Table", "Toy Train", "Tea cup", "Board Game", "Sofa", "Bed", "Basic Wallpaper", "Basic Floor", "Spaceship Wallpaper", "Spaceship Floor", "Flower Wallpaper", "Wooden Floor", "Cockpit", "Mushroom Chair", "Coffee Maker", "Flowerpot", "Rubber Glove", "Shaped Mask", "Yellow Flower", "Watermelon Hat", "Snail Toy", "Teddy Bear", "Bunny Ear", "Space Warrior Helmet"};

    public static String[] messages = {"Fix That Ship!", "Bait'n Switch!", "Watch Out Now!", "Set Phasers to Kill!", "Walk of Fate!"};
}
